<%@ include file="/WEB-INF/views/common.jspf" %>
<html><body>
<b><%= h(LoginInfo.getLoginInfo(request).getName()) %></b>
<% for (SystemModule module : (List<SystemModule>) request.getAttribute("SYS_MODULES")) { if (module.isPermitted(request)) { %>
	<a href="menu.do?id=<%= h(module.getId()) %>" target="menu"><%= h(module.getName()) %></a>
<% } } %>
<a href="<%= ctx %>/logout.do" target="_top">退出</a>
</body></html>
