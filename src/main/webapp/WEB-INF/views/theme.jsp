<%@ include file="/WEB-INF/views/common.jspf" %>
<html><head><title>更换外观</title></head><body>
<h1>更换外观</h1>
<% if ("1".equals(v(request, "changeFlag"))) { %><p class="messages">外观已更换</p><% } %>
<form method="post" action="<%= ctx %>/theme.do">
<% for (taiji.snappy.web.bean.Theme theme : (List<taiji.snappy.web.bean.Theme>) request.getAttribute("themeList")) { %>
	<p><label><input type="radio" name="theme" value="<%= h(theme.getId()) %>"<%= theme.getId().equals(v(request, "theme")) ? " checked" : "" %>/> <%= h(theme.getName()) %></label></p>
<% } %>
	<p><input type="submit" value="更换"/></p>
</form>
</body></html>
