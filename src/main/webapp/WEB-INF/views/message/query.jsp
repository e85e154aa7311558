<%@ include file="/WEB-INF/views/common.jspf" %>
<%@ page import="taiji.snappy.plugin.system.webcore.action.MessageAction,taiji.snappy.web.pagination.WebPagination,taiji.snappy.toolkit.common.DateUtils,taiji.snappy.web.utils.SnappyWebUtils" %>
<% MessageAction action = (MessageAction) request.getAttribute("action");
	WebPagination resultPage = (WebPagination) request.getAttribute("resultPage"); %>
<html><head><title>我的消息</title></head><body>
<h1>我的消息</h1>
<table>
	<tr><th>类型</th><th>时间</th><th>内容</th><th></th></tr>
<% for (Object row : resultPage.getResult()) { Message message = (Message) row; String url = action.getLinkUrl(message.getType(), message.getId(), message.getParameter()); %>
	<tr><td><%= h(action.getTypeName(message.getType())) %></td><td><%= DateUtils.formatDate(message.getTime(), "yyyy-MM-dd HH:mm:ss") %></td>
		<td><a href="<%= h(SnappyWebUtils.getResourceUrl(request, url)) %>"><%= h(message.getDescription()) %></a></td>
		<td><a href="<%= ctx %>/message/delete.do?id=<%= h(message.getId()) %>">删除</a></td></tr>
<% } %>
</table>
<p>第 <%= resultPage.getCurrentPage() %> / <%= resultPage.getPageCount() %> 页，共 <%= resultPage.getTotalCount() %> 条
<% if (resultPage.getCurrentPage() > 1) { %><a href="?currentPage=<%= resultPage.getCurrentPage() - 1 %>">上一页</a><% } %>
<% if (resultPage.getCurrentPage() < resultPage.getPageCount()) { %><a href="?currentPage=<%= resultPage.getCurrentPage() + 1 %>">下一页</a><% } %></p>
</body></html>
