<%@ include file="/WEB-INF/views/common.jspf" %>
<html><head><title>提示</title></head><body>
<%= notes(request) %>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
