<%@ include file="/WEB-INF/views/common.jspf" %>
<html><head><title>修改密码</title></head><body>
<h1>修改密码：<%= h(v(request, "userName")) %></h1>
<%= notes(request) %>
<form method="post" action="<%= ctx %>/password.do">
	<input type="hidden" name="method" value="save"/>
	<p>原密码 <input type="password" name="oldPassword"/></p>
	<p>新密码 <input type="password" name="newPassword"/></p>
	<p><input type="submit" value="保存"/></p>
</form>
</body></html>
