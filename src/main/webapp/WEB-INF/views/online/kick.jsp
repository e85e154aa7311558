<%@ include file="/WEB-INF/views/common.jspf" %>
<% List<taiji.snappy.db.DataObject> userList = (List<taiji.snappy.db.DataObject>) request.getAttribute("userList"); %>
<html><head><title>强制下线</title></head><body>
<h1>强制下线</h1>
<form method="post" action="<%= ctx %>/online/kick.do">
	<input type="hidden" name="method" value="save"/>
<% for (taiji.snappy.db.DataObject user : userList) { %>
	<p><input type="hidden" name="userIds" value="<%= h(user.getString("userId")) %>"/><%= h(user.getString("userId")) %></p>
<% } %>
	<p>原因 <input name="message"/></p>
	<p><input type="submit" value="确定"/></p>
</form>
</body></html>
