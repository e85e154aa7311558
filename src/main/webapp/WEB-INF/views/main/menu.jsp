<%@ include file="/WEB-INF/views/common.jspf" %>
<html><body>
<% SystemModule module = (SystemModule) request.getAttribute("SYS_MODULE");
	for (int i = 0; module != null && i < module.getMenus().size(); i++) { SystemMenu menu = module.getMenus().get(i); if (menu.isPermitted(request)) { %>
	<p><a href="item.do?id=<%= h(module.getId()) %>&amp;menuid=<%= h(menu.getId()) %>" target="item"><%= h(menu.getName()) %></a></p>
<% } } %>
</body></html>
