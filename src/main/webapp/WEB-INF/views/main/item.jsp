<%@ include file="/WEB-INF/views/common.jspf" %>
<html><body>
<% SystemMenu menu = (SystemMenu) request.getAttribute("SYS_MENU");
	for (int i = 0; menu != null && i < menu.getItems().size(); i++) { SystemItem item = menu.getItems().get(i); if (item.isPermitted(request)) { %>
	<p><a href="<%= h(taiji.snappy.web.utils.SnappyWebUtils.getResourceUrl(request, item.getUrl())) %>" target="content"><%= h(item.getName()) %></a></p>
<% } } %>
</body></html>
