<%@ include file="/WEB-INF/views/common.jspf" %>
<html><head><title>系统</title>
<style>iframe { border: 1px solid #ccc; vertical-align: top; }</style></head><body>
<iframe name="top" src="top.do" width="100%" height="60"></iframe>
<iframe name="menu" src="menu.do" width="15%" height="400"></iframe><iframe name="item" src="item.do" width="15%" height="400"></iframe><iframe name="content" src="index.do" width="68%" height="400"></iframe>
<iframe name="footer" src="footer.do" width="100%" height="40"></iframe>
<div id="status"></div>
<script>
	// The status poll: online count, login state and new messages.
	var lastTime = 0;
	function poll() {
		fetch('<%= ctx %>/monitor.do?lastTime=' + lastTime).then(function (r) { return r.text(); }).then(function (text) {
			var system = new DOMParser().parseFromString(text, 'text/xml').documentElement;
			if (system.getAttribute('login') == '0') {
				alert(system.getAttribute('message') || '会话已结束');
				location.href = '<%= ctx %>/login.do';
				return;
			}
			var messages = system.getElementsByTagName('messages')[0];
			if (messages && messages.getAttribute('lasttime')) {
				lastTime = messages.getAttribute('lasttime');
			}
			document.getElementById('status').textContent = '在线 ' + system.getAttribute('online') + ' 人，已登录 '
				+ system.getAttribute('keeptime') + (messages && messages.getAttribute('news') ? '，消息 ' + messages.getAttribute('news') + ' 条' : '');
		});
	}
	poll();
	setInterval(poll, 30000);
</script>
</body></html>
