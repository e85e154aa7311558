<%@ include file="/WEB-INF/views/common.jspf" %>
<html><body><small>系统核心</small></body></html>
