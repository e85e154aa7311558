/*
 * Runs the web host once per JVM on two free ports and gives each test browser its own cookie
 * store and TLS setup. startHost writes the ports and the CAS login, validation and server-name
 * settings into system properties before SnappyHost.start, so they are in place when the host
 * starts. Every CAS setting points at the host's own HTTPS port. Afterwards the static http and
 * https bases let tests pass bare paths. Each Browser instance keeps separate cookies, so each one
 * holds its own session, and it presents an optional client certificate.
 */
package taiji.snappy.plugin.system.webcore;

import java.io.FileInputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import taiji.snappy.host.SnappyHost;

/** Test helper: the host started in-process on free ports, and a browser with its own cookies. */
public class Browser {
	/**
	 * Base URL of the HTTP connector; it stays null until startHost succeeds, and both the start
	 * guard and uri() rely on that.
	 */
	public static String http;
	public static String https;
	private final HttpClient client;

	public static synchronized void startHost() throws Exception {
		if (http == null) {
			int httpPort = freePort();
			int httpsPort = freePort();
			System.setProperty("snappy.host.http.port", String.valueOf(httpPort));
			System.setProperty("snappy.host.https.port", String.valueOf(httpsPort));
			System.setProperty("snappy.host.cas.login.url", "https://localhost:" + httpsPort + "/cas/login");
			System.setProperty("snappy.host.cas.validate.url", "https://localhost:" + httpsPort + "/cas/serviceValidate");
			System.setProperty("snappy.host.cas.server.name", "localhost:" + httpsPort);
			SnappyHost.start();
			http = "http://localhost:" + httpPort;
			https = "https://localhost:" + httpsPort;
		}
	}

	/**
	 * Binding port 0 lets the OS choose a free port. The socket is closed at once and only the
	 * number is kept for the host to bind.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * A browser with no client certificate: the key store is loaded empty, so HTTPS requests carry
	 * no certificate.
	 */
	public Browser() throws Exception {
		this(null);
	}

	/** A browser presenting the client certificate stubs/certs/<certificate>.p12 over HTTPS. */
	public Browser(String certificate) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(new FileInputStream("stubs/certs/trust.p12"), "changeit".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trust);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		KeyStore key = KeyStore.getInstance("PKCS12");
		// A null stream gives an empty PKCS12 store, which is how the no-certificate case is
		// built.
		key.load(certificate == null ? null : new FileInputStream("stubs/certs/" + certificate + ".p12"), "changeit".toCharArray());
		keyManagers.init(key, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// ACCEPT_ALL keeps the session cookie the host sets, so the requests that follow count as
		// logged in. The built client does not follow redirects, which lets tests read Location
		// headers.
		client = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).sslContext(ssl).build();
	}

	/** A path is taken on HTTP; a full URL as it is. Redirects are not followed. */
	public HttpResponse<String> get(String url) throws Exception {
		return client.send(HttpRequest.newBuilder(uri(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The form string is sent exactly as given, with no encoding, as an urlencoded body.
	 */
	public HttpResponse<String> post(String url, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(uri(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Returns the first Location header, or null when the response is not a redirect.
	 */
	public String location(HttpResponse<?> response) {
		return response.headers().firstValue("Location").orElse(null);
	}

	/**
	 * A 302 is taken to mean success. Any other status fails the test and reports the page body.
	 * Returning this lets calls chain, as in new Browser().login(...).get(...).
	 */
	public Browser login(String user, String password) throws Exception {
		HttpResponse<String> response = post("/login.do", "action=login&userid=" + user + "&password=" + password);
		if (response.statusCode() != 302) {
			throw new AssertionError("login of " + user + " failed: " + response.body());
		}
		return this;
	}

	/**
	 * A leading slash marks a path, which is resolved against the HTTP base, so startHost must
	 * have run first. For example, "/online.do" becomes http + "/online.do".
	 */
	private static URI uri(String url) {
		return URI.create(url.startsWith("/") ? http + url : url);
	}
}
