<%@ include file="/WEB-INF/views/common.jspf" %>
<% List<taiji.snappy.db.DataObject> userList = (List<taiji.snappy.db.DataObject>) request.getAttribute("userList"); %>
<html><head><title>发送消息</title></head><body>
<h1>发送消息</h1>
<form method="post" action="<%= ctx %>/online/message.do">
	<input type="hidden" name="method" value="save"/>
<% for (taiji.snappy.db.DataObject user : userList) { %>
	<p><input type="hidden" name="userIds" value="<%= h(user.getString("userId")) %>"/><%= h(user.getString("userId")) %></p>
<% } %>
	<p>消息 <textarea name="message"></textarea></p>
	<p><input type="submit" value="发送"/></p>
</form>
</body></html>
