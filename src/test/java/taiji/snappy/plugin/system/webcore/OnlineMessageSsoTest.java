/*
 * Drives the online-user, messaging, kick and single sign-on pages over HTTP. Each test logs in
 * fresh Browser instances so their sessions are separate. The /monitor.do status poll is read as
 * the receiving user to see what arrived. The message and kick forms take two posts: the first,
 * without method, only shows a confirmation of the chosen users, and the second, with method=save,
 * acts. SSO keys are verified from a browser that has no session.
 */
package taiji.snappy.plugin.system.webcore;

import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Online users, messages and single sign-on, over HTTP against the started host. */
class OnlineMessageSsoTest {

	@BeforeAll
	static void host() throws Exception {
		Browser.startHost();
	}

	/**
	 * Returns the text between the first occurrence of before and the next occurrence of after.
	 * For example, between("x url=\"/a\" y", "url=\"", "\"") gives "/a".
	 */
	private static String between(String text, String before, String after) {
		int start = text.indexOf(before) + before.length();
		return text.substring(start, text.indexOf(after, start));
	}

	@Test
	void onlineUsersNewestFirstAndTheCurrentOneMarked() throws Exception {
		new Browser().login("lisi", "lisi");
		// Gives admin a later login time than lisi, so the newest-first order shows up as admin
		// before lisi.
		Thread.sleep(20);
		String online = new Browser().login("admin", "admin").get("/online.do").body();
		assertTrue(online.contains("admin（当前用户）"), online);
		assertTrue(online.indexOf("value=\"admin\"") < online.indexOf("value=\"lisi\""), online);
	}

	@Test
	void sendReadAndDeleteAMessage() throws Exception {
		Browser admin = new Browser().login("admin", "admin");
		Browser receiver = new Browser().login("zhangsan", "zhangsan");
		// A post without method lists the checked users back for confirmation and sends nothing
		// yet.
		String confirm = admin.post("/online/message.do", "checkItem=zhangsan&checkItem=lisi").body();
		assertTrue(confirm.contains("value=\"zhangsan\"") && confirm.contains("value=\"lisi\""), confirm);
		assertTrue(admin.post("/online/message.do", "method=save&userIds=zhangsan&message=hello").body().contains("发送成功"));

		String poll = receiver.get("/monitor.do").body();
		// The receiver's poll carries the new message's detail URL in a url attribute.
		String url = between(poll, "url=\"", "\"");
		assertTrue(url.startsWith("/message/detail.do?id="), poll);
		assertTrue(receiver.get(url).body().contains("<p>hello</p>"));
		String list = receiver.get("/message/query.do").body();
		assertTrue(list.contains("在线消息") && list.contains(url) && list.contains("共 1 条"), list);
		// Opening the detail page without an id gives the no-id message rather than an error.
		assertTrue(receiver.get("/message/detail.do").body().contains("未指定要查看的消息ID"));

		// The id is everything after the first '=' in /message/detail.do?id=....
		String id = url.substring(url.indexOf('=') + 1);
		assertEquals("/message/query.do", receiver.location(receiver.get("/message/delete.do?id=" + id)));
		assertTrue(receiver.get(url).body().contains("消息已经不存在"));
	}

	@Test
	void kickedUsersSeeTheReason() throws Exception {
		Browser admin = new Browser().login("admin", "admin");
		Browser kicked = new Browser().login("lisi", "lisi");
		// Kicking follows the same confirm-then-save steps, and the kicked user's next poll shows
		// the reason.
		assertTrue(admin.post("/online/kick.do", "checkItem=lisi").body().contains("value=\"lisi\""));
		assertTrue(admin.post("/online/kick.do", "method=save&userIds=lisi&message=maintenance").body().contains("操作成功"));
		assertTrue(kicked.get("/monitor.do").body().contains("login=\"0\" message=\"maintenance\""));
	}

	@Test
	void singleSignOnIssuesAndVerifiesKeys() throws Exception {
		Browser user = new Browser().login("zhangsan", "zhangsan");
		// With no url the body is just the not-specified text. An absolute URL to another host is
		// refused.
		assertEquals("未指定要访问的URL", user.get("/ssologin.do").body());
		assertEquals("不允许访问的URL", user.get("/ssologin.do?url=http://elsewhere/x").body());
		assertTrue(user.location(user.get("/ssologin.do?url=page.do?a=1&sys=demo")).startsWith("http://localhost:8080/page.do?a=1&ssokey="));
		HttpResponse<String> sso = user.get("/ssologin.do?url=/main/frame.do");
		String key = user.location(sso).replace("/main/frame.do?ssokey=", "");

		Browser other = new Browser();
		// The first check returns status 0 with the user. Checking the same key again gives 2, so
		// a key works only once. A missing key gives 1.
		assertTrue(other.get("/ssologin/verify.do?ssokey=" + key).body().contains("status=\"0\" userid=\"zhangsan\" username=\"张三\""));
		assertTrue(other.get("/ssologin/verify.do?ssokey=" + key).body().contains("status=\"2\""));
		assertTrue(other.get("/ssologin/verify.do").body().contains("status=\"1\""));

		// A key issued before its user logs out then verifies as status 3.
		key = user.location(user.get("/ssologin.do?url=x.do")).replace("x.do?ssokey=", "");
		user.get("/logout.do");
		assertTrue(other.get("/ssologin/verify.do?ssokey=" + key).body().contains("status=\"3\""));
	}
}
