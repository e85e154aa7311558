<%@ include file="/WEB-INF/views/common.jspf" %>
<%@ page import="taiji.snappy.toolkit.common.DateUtils" %>
<html><head><title>消息</title></head><body>
<h1>消息</h1>
<p>时间 <%= DateUtils.formatDate((Date) v(request, "time"), "yyyy-MM-dd HH:mm:ss") %></p>
<p><%= h(v(request, "description")) %></p>
<p><a href="<%= ctx %>/message/query.do">返回</a></p>
</body></html>
