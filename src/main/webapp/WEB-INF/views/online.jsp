<%@ include file="/WEB-INF/views/common.jspf" %>
<%@ page import="taiji.snappy.webcore.model.auth.User,taiji.snappy.toolkit.common.DateUtils" %>
<html><head><title>在线用户</title></head><body>
<h1>在线用户</h1>
<form method="post" action="<%= ctx %>/online/message.do">
<table>
	<tr><th></th><th>用户</th><th>姓名</th><th>登录时间</th></tr>
<% List<User> users = (List<User>) request.getAttribute("resultPage");
	for (int i = 0; users != null && i < users.size(); i++) { User user = users.get(i); %>
	<tr><td><input type="checkbox" name="checkItem" value="<%= h(user.getId()) %>"/></td><td><%= h(user.getId()) %><%= user.getId().equals(v(request, "currentUserId")) ? "（当前用户）" : "" %></td>
		<td><%= h(user.getName()) %></td><td><%= DateUtils.formatDate(user.getLoginTime(), "yyyy-MM-dd HH:mm:ss") %></td></tr>
<% } %>
</table>
<input type="submit" value="发送消息"/> <input type="submit" value="强制下线" formaction="<%= ctx %>/online/kick.do"/>
</form>
</body></html>
