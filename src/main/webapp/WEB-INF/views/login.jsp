<%@ include file="/WEB-INF/views/common.jspf" %>
<html><head><title>登录</title></head><body>
<h1>系统登录</h1>
<%= notes(request) %>
<form method="post" action="<%= ctx %>/login.do">
	<input type="hidden" name="action" value="login"/>
	<p>用户名 <input name="userid" value="<%= h(v(request, "userid")) %>"/></p>
	<p>密码 <input type="password" name="password"/></p>
	<p><label><input type="checkbox" name="fullScreen" value="1"<%= "1".equals(v(request, "fullScreen")) ? " checked" : "" %>/> 全屏</label></p>
	<p><input type="submit" value="登录"/></p>
</form>
</body></html>
