/*
 * Exercises login, logout, the main frame, the status poll, password and theme over HTTP against
 * the shared host. Settings are changed by writing snappy.webcore.* system properties during a
 * test, and @AfterEach clears the six keys used here. Whether a user is online is read both from
 * SnappyWebSessionMonitor and from the login attribute of /monitor.do. Tests that change stored
 * state put it back or use fresh ids, because every test class shares one host and database.
 */
package taiji.snappy.plugin.system.webcore;

import static org.junit.jupiter.api.Assertions.*;
import static taiji.snappy.plugin.system.webcore.TestData.values;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import taiji.snappy.plugin.system.webcore.action.MainAction;
import taiji.snappy.plugin.system.webcore.service.impl.SystemMenusServiceImpl;
import taiji.snappy.plugin.system.webcore.service.impl.SystemModulesServiceImpl;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.model.Message;
import taiji.snappy.webcore.service.WebMessageService;

/** Login, logout, main frame, status poll, password and theme, over HTTP against the started host. */
class WebStartTest {

	@BeforeAll
	static void host() throws Exception {
		Browser.startHost();
	}

	/**
	 * Clearing these keys after each test keeps one test's splash, index, timeout or login-check
	 * setting from redirecting another test's requests.
	 */
	@AfterEach
	void settings() {
		for (String key : new String[] { "splash", "repeat.login", "login.check", "noauth.page", "index", "session.timeout" }) {
			System.clearProperty("snappy.webcore." + key);
		}
	}

	/**
	 * Asks the session monitor directly rather than through HTTP.
	 */
	private static boolean online(String userId) {
		return Arrays.asList(SnappyWebSessionMonitor.getOnlineUsers()).contains(userId);
	}

	@Test
	void loginChecksItsInputAndMarksTheUserOnline() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.post("/login.do", "action=login&userid=&password=x").body().contains("请输入用户名"));
		assertTrue(browser.post("/login.do", "action=login&userid=lisi&password=").body().contains("请输入登录密码"));
		// Each check stops at its own message: an empty userid, then an empty password, then a
		// wrong password.
		assertTrue(browser.post("/login.do", "action=login&userid=lisi&password=bad&fullScreen=1").body().contains("密码错误"));
		// The form shown afterwards brings back lisi and a checked input, so the failed attempt's
		// input is kept in this browser's session.
		String form = browser.get("/login.do").body();
		assertTrue(form.contains("value=\"lisi\"") && form.contains("checked"), form);
		// A user with no role or function gets the plain no-permission text, with surrounding
		// whitespace trimmed, instead of a session.
		assertEquals("用户未绑定角色或功能，没有访问任何系统功能的权限",
				new Browser().post("/login.do", "action=login&userid=nobody&password=nobody").body().trim());

		HttpResponse<String> login = browser.post("/login.do", "action=login&userid=lisi&password=lisi");
		assertEquals("/main/frame.do", browser.location(login));
		assertTrue(online("lisi"));
		assertTrue(browser.get("/monitor.do").body().contains("login=\"1\""));
	}

	@Test
	void aNewLoginClosesTheEarlierSessionUnlessRepeatLoginIsOn() throws Exception {
		Browser first = new Browser().login("admin", "admin");
		Browser second = new Browser().login("admin", "admin");
		// A second login of the same user ends the first session, and the first session's poll
		// names the new login's IP.
		assertTrue(first.get("/monitor.do").body().contains("login=\"0\" message=\"有相同的用户从IP“127.0.0.1”登录系统，当前会话关闭\""));
		// With repeat.login true the third login leaves the second session logged in.
		System.setProperty("snappy.webcore.repeat.login", "true");
		new Browser().login("admin", "admin");
		assertTrue(second.get("/monitor.do").body().contains("login=\"1\""));
	}

	@Test
	void settingsChangeWhereTheLoginGoes() throws Exception {
		System.setProperty("snappy.webcore.splash", "/theme.do");
		// Both the login post and the redirect check use fresh browsers. The splash setting
		// replaces /main/frame.do as the target after login.
		assertEquals("/theme.do", new Browser().location(new Browser().post("/login.do", "action=login&userid=lisi&password=lisi")));
		System.setProperty("snappy.webcore.noauth.page", "/WEB-INF/views/message.jsp");
		// Setting noauth.page makes the no-permission answer a rendered page rather than bare
		// text.
		assertTrue(new Browser().post("/login.do", "action=login&userid=nobody&password=nobody").body().contains("<html>"));
		// Turning login.check off lets a guest with no credentials through. GET /login.do then
		// goes straight to the splash page, which is still set from above.
		System.setProperty("snappy.webcore.login.check", "false");
		Browser guest = new Browser();
		assertEquals("/theme.do", guest.location(guest.get("/login.do")));
		assertTrue(guest.get("/main/top.do").body().contains("GUEST"));
	}

	@Test
	void logoutEndsTheSession() throws Exception {
		Browser browser = new Browser().login("zhangsan", "zhangsan");
		// After logout the user is gone from the monitor. The poll reports login="0" with an empty
		// message, and protected pages redirect to /login.do.
		assertEquals("/login.do", browser.location(browser.get("/logout.do")));
		assertFalse(online("zhangsan"));
		assertTrue(browser.get("/monitor.do").body().contains("login=\"0\" message=\"\""));
		assertEquals("/login.do", browser.location(browser.get("/main/frame.do")));
	}

	@Test
	void mainFrameShowsWhatTheLoginMayOpen() throws Exception {
		Browser admin = new Browser().login("admin", "admin");
		assertTrue(admin.get("/main/frame.do").body().contains("src=\"index.do\""));
		assertTrue(admin.get("/main/top.do").body().contains("menu.do?id=SYSTEM"));
		assertTrue(admin.get("/main/menu.do").body().contains("menuid=SYSTEM_WEBCORE"));
		assertTrue(admin.get("/main/item.do?id=SYSTEM").body().contains("/online.do"));
		assertEquals(200, admin.get("/main/footer.do").statusCode());
		// /main/index.do redirects to a page the login may open: /online.do for admin,
		// /message/query.do for zhangsan. The index setting overrides both.
		assertEquals("/online.do", admin.location(admin.get("/main/index.do")));

		Browser user = new Browser().login("zhangsan", "zhangsan");
		assertFalse(user.get("/main/item.do?menuid=SYSTEM_WEBCORE").body().contains("/online.do"));
		assertEquals("/message/query.do", user.location(user.get("/main/index.do")));
		System.setProperty("snappy.webcore.index", "/theme.do");
		assertEquals("/theme.do", user.location(user.get("/main/index.do")));

		// A new module and a menu linking SYSTEM_THEME are written to the database. The top frame
		// ignores them until MainAction.resetMenu runs, so the menu is held in memory.
		new SystemModulesServiceImpl().createModule(values("moduleId", "WEB_NEW", "moduleName", "新模块"));
		new SystemMenusServiceImpl().createMenu(values("moduleId", "WEB_NEW", "menuName", "新菜单", "chkItems", "SYSTEM_THEME"));
		assertFalse(admin.get("/main/top.do").body().contains("新模块"));
		MainAction.resetMenu();
		assertTrue(admin.get("/main/top.do").body().contains("新模块"));
	}

	@Test
	void statusPollListsMessagesAndEndsIdleSessions() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A default zone other than UTC checks that the kept time of a fresh session reads
		// 00:00:0x and is not shifted by the zone offset. The old zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			Browser browser = new Browser().login("lisi", "lisi");
			WebMessageService.addMessage("lisi", new Message("M-POLL", "SYSTEM_ONLINE_MESSAGE", "a]]>b"));
			String poll = browser.get("/monitor.do").body();
			assertTrue(poll.contains("keeptime=\"00:00:0"), poll);
			assertTrue(poll.contains("type=\"SYSTEM_ONLINE_MESSAGE\" typename=\"在线消息\""), poll);
			// The text a]]>b contains the CDATA terminator. It is split as
			// <![CDATA[a]]]]><![CDATA[>b]]>, so the two sections join back to a]]>b.
			assertTrue(poll.contains("url=\"/message/detail.do?id=M-POLL\" ><![CDATA[a]]]]><![CDATA[>b]]>"), poll);
			// lasttime is the poll's timestamp. Passing it back returns only newer messages, which
			// here gives an empty <messages/>.
			String lastTime = poll.replaceAll("(?s).*lasttime=\"(\\d+)\".*", "$1");
			assertTrue(browser.get("/monitor.do?lastTime=" + lastTime).body().contains("<messages/>"));

			// With session.timeout set to 1 and 2.1 s of idling, the next poll finds the session
			// ended and removed from the monitor.
			System.setProperty("snappy.webcore.session.timeout", "1");
			Thread.sleep(2100);
			assertTrue(browser.get("/monitor.do").body().contains("login=\"0\""));
			assertFalse(online("lisi"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void passwordAndThemeChanges() throws Exception {
		Browser browser = new Browser().login("lisi", "lisi");
		assertTrue(browser.post("/password.do", "method=save&oldPassword=bad&newPassword=new").body().contains("原密码错误"));
		assertTrue(browser.post("/password.do", "method=save&oldPassword=lisi&newPassword=new").body().contains("修改成功"));
		assertTrue(new Browser().post("/login.do", "action=login&userid=lisi&password=lisi").body().contains("密码错误"));
		// Changes lisi's password back, because other tests log in as lisi/lisi.
		new Browser().login("lisi", "new").post("/password.do", "method=save&oldPassword=new&newPassword=lisi");

		browser = new Browser().login("lisi", "lisi");
		assertTrue(browser.get("/theme.do").body().contains("value=\"default\" checked"));
		String changed = browser.post("/theme.do", "theme=green").body();
		assertTrue(changed.contains("外观已更换") && changed.contains("value=\"green\" checked"), changed);
		// A new session still shows green, so the theme is stored for the user and not kept in the
		// session.
		assertTrue(new Browser().login("lisi", "lisi").get("/theme.do").body().contains("value=\"green\" checked"));
	}
}
