/*
 * Checks certificate-based and CAS logins against the running host over HTTPS. Each case builds
 * fresh Browser instances, with or without a client certificate, and judges the outcome either by
 * the redirect to /main/frame.do or by text in the error page. Some cases set the default-role
 * properties to an empty string to block creating new users. The @AfterEach method clears them
 * again, so no later test inherits them.
 */
package taiji.snappy.plugin.system.webcore;

import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CAS, PKI and SPKI logins through the HTTPS connector, the CAS client filter and the CAS server stand-in. */
class CertificateLoginTest {

	/**
	 * Shares the single host that every test class starts through Browser.startHost.
	 */
	@BeforeAll
	static void host() throws Exception {
		Browser.startHost();
	}

	/**
	 * Runs even when an assertion fails partway through a test, so an empty default role never
	 * leaks into the next test.
	 */
	@AfterEach
	void settings() {
		System.clearProperty("snappy.webcore.caslogin.default.role");
		System.clearProperty("snappy.webcore.pki.login.default.role");
	}

	/**
	 * Takes three hops. /caslogin.do redirects to the host's CAS login URL, which carries a
	 * service parameter. Adding &username=user to that URL yields a redirect back to the
	 * application. Following that redirect returns either a redirect into the main frame or an
	 * error page.
	 */
	private static HttpResponse<String> casLogin(Browser browser, String user) throws Exception {
		String casLogin = browser.location(browser.get(Browser.https + "/caslogin.do"));
		assertTrue(casLogin.startsWith(Browser.https + "/cas/login?service="), casLogin);
		return browser.get(browser.location(browser.get(casLogin + "&username=" + user)));
	}

	/**
	 * The status poll reports login="1" only while this browser's session is logged in.
	 */
	private static boolean loggedIn(Browser browser) throws Exception {
		return browser.get(Browser.https + "/monitor.do").body().contains("login=\"1\"");
	}

	@Test
	void casLogin() throws Exception {
		Browser known = new Browser();
		assertEquals("/main/frame.do", known.location(casLogin(known, "admin")));
		assertTrue(loggedIn(known));
		// A CAS user with no role gets the no-permission page rather than a session.
		assertTrue(casLogin(new Browser(), "nobody").body().contains("没有访问任何系统功能的权限"));
		// An empty default role stops the unknown user casnew from being added.
		System.setProperty("snappy.webcore.caslogin.default.role", "");
		assertTrue(casLogin(new Browser(), "casnew").body().contains("未配置默认角色，无法登录"));
		System.clearProperty("snappy.webcore.caslogin.default.role");
		// With the property cleared, the same unknown user now gets in, and the item page offers
		// the message list.
		Browser added = new Browser();
		assertEquals("/main/frame.do", added.location(casLogin(added, "casnew")));
		assertTrue(added.get(Browser.https + "/main/item.do").body().contains("/message/query.do"));
	}

	@Test
	void pkiLoginByIdCardNumber() throws Exception {
		Browser browser = new Browser("idcard");
		assertEquals("/main/frame.do", browser.location(browser.get(Browser.https + "/pkilogin.do")));
		assertTrue(browser.get(Browser.https + "/main/top.do").body().contains("张三"));
		// With no certificate the PKI login asks for one. The "key" certificate is rejected here
		// as badly formed, yet it logs in on /pkikeylogin.do below.
		assertTrue(new Browser().get(Browser.https + "/pkilogin.do").body().contains("请提交信任证书"));
		assertTrue(new Browser("key").get(Browser.https + "/pkilogin.do").body().contains("证书文件格式错误"));
	}

	@Test
	void pkiLoginWithTheKeyCheck() throws Exception {
		Browser browser = new Browser("key");
		assertEquals("/main/frame.do", browser.location(browser.get(Browser.https + "/pkikeylogin.do")));
		assertTrue(browser.get(Browser.https + "/online.do").body().contains("admin（当前用户）"));
		// A certificate that fails the key check gets the failed-verification message.
		assertTrue(new Browser("badkey").get(Browser.https + "/pkikeylogin.do").body().contains("证书验证失败，用户或密钥不正确"));
	}

	@Test
	void spkiLoginByCommonName() throws Exception {
		Browser known = new Browser("idcard");
		assertEquals("/main/frame.do", known.location(known.get(Browser.https + "/spkilogin.do")));
		// The PKI default role works like the CAS one: empty blocks the unknown "plain"
		// certificate, and clearing it lets the same certificate create and log in a user.
		System.setProperty("snappy.webcore.pki.login.default.role", "");
		assertTrue(new Browser("plain").get(Browser.https + "/spkilogin.do").body().contains("未配置默认角色，无法登录"));
		System.clearProperty("snappy.webcore.pki.login.default.role");
		Browser added = new Browser("plain");
		assertEquals("/main/frame.do", added.location(added.get(Browser.https + "/spkilogin.do")));
		assertTrue(loggedIn(added));
	}
}
