/*
 * Stand-in for the host framework's start: reads the settings, opens the database and runs the
 * plug-in's schema, registers the beans, reads the plug-in descriptor and initialises the
 * plug-in, then serves it on embedded Tomcat (HTTP, and HTTPS wanting client certificates).
 */
package taiji.snappy.host;

import java.io.File;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import edu.yale.its.tp.cas.client.filter.CASFilter;
import taiji.snappy.plugin.system.webcore.service.impl.SystemItemsServiceImpl;
import taiji.snappy.plugin.system.webcore.service.impl.SystemMenusServiceImpl;
import taiji.snappy.plugin.system.webcore.service.impl.SystemModulesServiceImpl;
import taiji.snappy.plugin.system.webcore.service.impl.SystemPluginsServiceImpl;
import taiji.snappy.web.model.Forward;
import taiji.snappy.web.model.Function;
import taiji.snappy.web.utils.BeanFactory;
import taiji.snappy.webcore.IPluginInitlization;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.plugin.model.ItemFunction;
import taiji.snappy.webcore.plugin.model.Plugin;
import taiji.snappy.webcore.plugin.model.PluginItem;
import taiji.snappy.webcore.service.SnappydbServiceTemplate;
import taiji.snappy.webcore.service.SystemPluginsService;

public class SnappyHost {

	public static void main(String[] args) throws Exception {
		start().getServer().await();
	}

	public static Tomcat start() throws Exception {
		openDatabase();
		registerBeans();
		Plugin plugin = readPlugin();
		SystemPluginsService plugins = (SystemPluginsService) BeanFactory.getBean("systemPluginsService");
		plugins.initPlugin(plugin);
		plugins.pluginCheck(Collections.singletonMap(plugin.getId(), plugin));
		((IPluginInitlization) Class.forName(plugin.getInit()).getDeclaredConstructor().newInstance()).init();
		return startTomcat(plugin);
	}

	/** Opens the database and runs the plug-in's schema. */
	public static void openDatabase() throws Exception {
		try (Connection connection = SnappydbServiceTemplate.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("RUNSCRIPT FROM 'classpath:/systemdb-schema.sql' CHARSET 'UTF-8'");
		}
	}

	public static void registerBeans() throws Exception {
		BeanFactory.registerBean("systemModulesService", new SystemModulesServiceImpl());
		BeanFactory.registerBean("systemMenusService", new SystemMenusServiceImpl());
		BeanFactory.registerBean("systemItemsService", new SystemItemsServiceImpl());
		BeanFactory.registerBean("systemPluginsService", new SystemPluginsServiceImpl());
		UserAuthenticationService users = new UserAuthenticationService();
		BeanFactory.registerBean("authenticationService", users);
		BeanFactory.registerBean("pkiAuthenticationService", new KeyPkiAuthenticationService(users));
	}

	/** Reads the plug-in descriptor: the plug-in, its items with their functions, its web functions. */
	public static Plugin readPlugin() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(SnappyHost.class.getResourceAsStream("/snappy-plugin.xml")).getDocumentElement();
		Plugin plugin = new Plugin();
		plugin.setId(root.getAttribute("id"));
		plugin.setName(root.getAttribute("name"));
		plugin.setVersion(root.getAttribute("version"));
		plugin.setBuild(root.getAttribute("build"));
		plugin.setInit(root.getAttribute("init"));
		for (Element item : elements(root, "item")) {
			PluginItem pluginItem = new PluginItem(item.getAttribute("id"), item.getAttribute("name"), item.getAttribute("url"));
			for (Element function : elements(item, "function")) {
				pluginItem.getFunctions().add(new ItemFunction(function.getAttribute("id"), function.getAttribute("name")));
			}
			plugin.getItems().add(pluginItem);
		}
		for (Element element : elements(root, "web-function")) {
			Function function = new Function();
			function.setName(element.getAttribute("name"));
			function.setClassName(element.getAttribute("class"));
			function.setAnonymous(element.getAttribute("anonymous"));
			for (Element bean : elements(element, "bean")) {
				function.getBeans().put(bean.getAttribute("property"), bean.getAttribute("ref"));
			}
			for (Element forward : elements(element, "forward")) {
				function.addForward(new Forward(forward.getAttribute("id"), forward.getAttribute("url"),
						Boolean.parseBoolean(forward.getAttribute("redirect"))));
			}
			plugin.getFunctions().put(function.getName(), function);
		}
		return plugin;
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	private static Tomcat startTomcat(Plugin plugin) throws Exception {
		String trustStore = new File(setting("snappy.host.truststore")).getAbsolutePath();
		// The CAS client's ticket check trusts this store even when the JVM (Maven's, under exec:java)
		// made its default SSL context before.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(KeyStore.getInstance(new File(trustStore), setting("snappy.host.truststore.password").toCharArray()));
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trust.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		Connector http = new Connector();
		http.setPort(Integer.parseInt(setting("snappy.host.http.port")));
		http.setProperty("address", "localhost");
		tomcat.setConnector(http);

		Connector https = new Connector();
		https.setPort(Integer.parseInt(setting("snappy.host.https.port")));
		https.setProperty("address", "localhost");
		https.setSecure(true);
		https.setScheme("https");
		https.setProperty("SSLEnabled", "true");
		SSLHostConfig ssl = new SSLHostConfig();
		ssl.setCertificateVerification("optional");
		ssl.setTruststoreFile(trustStore);
		ssl.setTruststorePassword(setting("snappy.host.truststore.password"));
		SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.UNDEFINED);
		certificate.setCertificateKeystoreFile(new File(setting("snappy.host.keystore")).getAbsolutePath());
		certificate.setCertificateKeystorePassword(setting("snappy.host.keystore.password"));
		ssl.addCertificate(certificate);
		https.addSslHostConfig(ssl);
		tomcat.getService().addConnector(https);

		Context context = tomcat.addWebapp("", new File(setting("snappy.host.webapp")).getAbsolutePath());
		context.setParentClassLoader(SnappyHost.class.getClassLoader());
		StandardManager manager = new StandardManager();
		manager.setPathname(null);
		context.setManager(manager);
		context.addApplicationListener(SnappyWebSessionMonitor.class.getName());
		Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(plugin.getFunctions()));
		context.addServletMappingDecoded("*.do", "dispatcher");
		Tomcat.addServlet(context, "cas", new CasServerServlet());
		context.addServletMappingDecoded("/cas/*", "cas");

		FilterDef cas = new FilterDef();
		cas.setFilterName("casFilter");
		cas.setFilterClass(CASFilter.class.getName());
		cas.addInitParameter(CASFilter.LOGIN_INIT_PARAM, setting("snappy.host.cas.login.url"));
		cas.addInitParameter(CASFilter.VALIDATE_INIT_PARAM, setting("snappy.host.cas.validate.url"));
		cas.addInitParameter(CASFilter.SERVERNAME_INIT_PARAM, setting("snappy.host.cas.server.name"));
		context.addFilterDef(cas);
		FilterMap casMap = new FilterMap();
		casMap.setFilterName("casFilter");
		casMap.addURLPattern("/caslogin.do");
		context.addFilterMap(casMap);

		tomcat.start();
		return tomcat;
	}

	private static String setting(String key) {
		return WebCoreConfiguration.getProperty(key);
	}
}
