<%@ include file="/WEB-INF/views/common.jspf" %>
<html><body><p>没有可以打开的功能</p></body></html>
