/*
 * Boots the report web application in-process for tests. start copies configuration to a temp
 * folder and replays web.xml's listeners against a MockServletContext. It then initialises a
 * DispatcherServlet from web.xml's first servlet and wraps its context in MockMvc. http() serves
 * that same dispatcher context through an embedded Jetty server. All state is static and is filled
 * once, guarded by mvc(), which every accessor calls first. Every test in the JVM therefore shares
 * one running application and one copied WEB-INF/conf, and each sees the files the others write.
 */
package ths.jdp;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.servlet.DispatcherServlet;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.datasource.DynamicDataSource;

/**
 * The web application as web.xml joins it, behind the licence: a copy of WEB-INF/conf in a temp
 * folder, web.xml's listeners run in their order with its context files less the licence
 * configuration, and its DispatcherServlet's context under MockMvc. Started once for all tests.
 */
public final class TestApp {

	/**
	 * Removed from the contextConfigLocation text in start, so the beans of that file are not
	 * loaded in tests.
	 */
	public static final String LICENCE_CONFIG = "classpath:spring/licence.xml";

	/**
	 * Temporary copy under which the application's configuration is read and written; start sets
	 * it once per JVM.
	 */
	private static File webRoot;
	private static MockServletContext servletContext;
	private static WebApplicationContext rootContext;
	/**
	 * Null until start succeeds, so it doubles as the started flag; a failed start leaves it null,
	 * and the next call tries again.
	 */
	private static MockMvc mvc;
	/**
	 * The DispatcherServlet's own context, shared by MockMvc and the Jetty dispatcher so both
	 * reach the same controllers.
	 */
	private static WebApplicationContext servletContextOfDispatcher;
	/**
	 * Null until http() has started Jetty; after that every call answers the same URL.
	 */
	private static String baseUrl;

	private TestApp() {
	}

	/**
	 * Synchronized so that concurrent first callers start the application only once.
	 */
	public static synchronized MockMvc mvc() {
		if (mvc == null) {
			start();
		}
		return mvc;
	}

	/** WEB-INF/conf of the running copy */
	public static File conf() {
		mvc();
		return new File(webRoot, "WEB-INF/conf");
	}

	public static WebApplicationContext rootContext() {
		mvc();
		return rootContext;
	}

	/** JdbcTemplate on a target of multiDataSource ("default" is MariaDB, "pg" PostgreSQL) */
	public static JdbcTemplate jdbc(String dataSourceId) {
		DynamicDataSource multi = (DynamicDataSource) rootContext().getBean("multiDataSource");
		// The id keys the map of targets held by multiDataSource; each call wraps that target in a
		// new JdbcTemplate.
		return new JdbcTemplate((javax.sql.DataSource) multi.getDynamicTargetDataSources().get(dataSourceId));
	}

	/**
	 * The same application served over HTTP with its JSP views rendered by Jetty's JSP engine;
	 * answers the base URL (http://127.0.0.1:port).
	 */
	public static synchronized String http() throws Exception {
		mvc();
		if (baseUrl == null) {
			// Port 0 lets the system pick a free port, which is read back from the first connector
			// once the server has started.
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/");
			// the webapp and the build's web resources (target/webjs), then each jar's META-INF/resources (webjars), as a
			// servlet 3 container serves them
			List<Resource> bases = new ArrayList<Resource>(Arrays.asList(Resource.newResource(webRoot), Resource.newResource(new File("target/webjs"))));
			for (URL resources : Collections.list(TestApp.class.getClassLoader().getResources("META-INF/resources"))) {
				bases.add(Resource.newResource(resources));
			}
			// Resources resolve in list order, so files in the temp copy win over target/webjs and
			// jar resources with the same path.
			context.setBaseResource(new ResourceCollection(bases.toArray(new Resource[0])));
			context.setClassLoader(new URLClassLoader(new URL[0], TestApp.class.getClassLoader()));
			// Jasper looks up an InstanceManager under this attribute to create JSP servlet
			// instances.
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			// Registered as a bean so the JSP engine is initialised when the context starts,
			// before the jsp servlet loads at init order 0.
			context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()), true);
			ServletHolder jsp = new ServletHolder("jsp", JettyJspServlet.class);
			jsp.setInitOrder(0);
			// Compiled JSPs go under the temp copy, not into the source tree.
			jsp.setInitParameter("scratchdir", new File(webRoot, "jsp-work").getAbsolutePath());
			context.addServlet(jsp, "*.jsp");
			context.addFilter(new FilterHolder(new CharacterEncodingFilter("UTF-8", true)), "/*",
					EnumSet.of(DispatcherType.REQUEST));
			// Wraps the existing dispatcher context instead of building a new one, so HTTP and
			// MockMvc requests share beans and in-memory state.
			ServletHolder dispatcher = new ServletHolder("dispatcher", new DispatcherServlet(servletContextOfDispatcher));
			context.addServlet(dispatcher, "*.vm");
			context.addServlet(dispatcher, "*.action");
			context.addServlet(DefaultServlet.class, "/");
			server.setHandler(context);
			server.start();
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return baseUrl;
	}

	/** GET over HTTP (see http()); answers the page's text, failing on a status other than 200 */
	public static String httpGet(String pathAndQuery) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(http() + pathAndQuery).openConnection();
		// The error body is read only when present, since getErrorStream can be null.
		if (conn.getResponseCode() != 200) {
			throw new IllegalStateException(pathAndQuery + " answered " + conn.getResponseCode() + ": "
					+ (conn.getErrorStream() == null ? "" : StreamUtils.copyToString(conn.getErrorStream(), StandardCharsets.UTF_8)));
		}
		return StreamUtils.copyToString(conn.getInputStream(), StandardCharsets.UTF_8);
	}

	/** web.xml's contextConfigLocation */
	public static String webXmlContextConfig() throws Exception {
		// Reads the source web.xml; the first contextConfigLocation context-param wins.
		for (Element param : elements(webXml().getRootElement(), "context-param")) {
			if ("contextConfigLocation".equals(param.elementTextTrim("param-name"))) {
				return param.elementTextTrim("param-value");
			}
		}
		throw new IllegalStateException("web.xml has no contextConfigLocation");
	}

	/** servlet listeners of web.xml, in their order */
	public static List<Element> webXmlListeners() throws Exception {
		return elements(webXml().getRootElement(), "listener");
	}

	/** a file under WEB-INF/conf/report of the running copy, parsed */
	public static Document xml(String path) throws Exception {
		return new SAXReader().read(new File(conf(), "report/" + path));
	}

	/** the text of the node xpath selects in doc, null when none */
	public static String value(Document doc, String xpath) {
		Node node = doc.selectSingleNode(xpath);
		return node == null ? null : node.getText();
	}

	/** the id of a column in the table manager's file of table (schema.table) */
	public static String columnId(String table, String column) throws Exception {
		// The column goes into the XPath as it stands; e.g. columnId("s.t", "ID") reads
		// report/table/s.t.xml and returns the id attribute of its column with code ID, or null.
		return value(xml("table/" + table + ".xml"), "//column[@code='" + column + "']/@id");
	}

	/** points SpringContextHelper back at the test's context (after a test started another one) */
	public static void restoreSpringContextHelper() {
		new SpringContextHelper().setApplicationContext(rootContext());
	}

	private static void start() {
		try {
			webRoot = Files.createTempDirectory("report-webapp").toFile();
			// Only WEB-INF/conf and gis are copied, so no other webapp file exists under webRoot.
			copy(new File("src/main/webapp/WEB-INF/conf"), new File(webRoot, "WEB-INF/conf"));
			copy(new File("src/main/webapp/gis"), new File(webRoot, "gis"));
			// The base path is the copy's URI, so real paths of the mock context resolve under
			// webRoot.
			servletContext = new MockServletContext(webRoot.toURI().toString(), new DefaultResourceLoader());
			servletContext.addInitParameter("contextConfigLocation",
					webXmlContextConfig().replace(LICENCE_CONFIG, "").trim());
			ServletContextEvent event = new ServletContextEvent(servletContext);
			// Listeners are created by reflection in web.xml order and share one event; classes
			// that are not ServletContextListener are instantiated but never called.
			for (Element listener : webXmlListeners()) {
				Object instance = Class.forName(listener.elementTextTrim("listener-class")).newInstance();
				if (instance instanceof ServletContextListener) {
					((ServletContextListener) instance).contextInitialized(event);
				}
			}
			// Null unless one of the listeners stored a root context under this attribute.
			rootContext = (WebApplicationContext) servletContext
					.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);

			// Only the first servlet element of web.xml is used, with all of its init-params.
			Element servlet = webXml().getRootElement().element("servlet");
			MockServletConfig config = new MockServletConfig(servletContext, servlet.elementTextTrim("servlet-name"));
			for (Element param : elements(servlet, "init-param")) {
				config.addInitParameter(param.elementTextTrim("param-name"), param.elementTextTrim("param-value"));
			}
			DispatcherServlet dispatcher = new DispatcherServlet();
			// init builds the servlet's own context, and DispatcherServlet finds the root context
			// through the servlet context attribute above and makes it the parent.
			dispatcher.init(config);
			servletContextOfDispatcher = dispatcher.getWebApplicationContext();
			mvc = MockMvcBuilders.webAppContextSetup(servletContextOfDispatcher)
					.addFilter(new CharacterEncodingFilter("UTF-8", true)).build();
		} catch (Exception e) {
			throw new IllegalStateException("the test application did not start", e);
		}
	}

	private static Document webXml() throws Exception {
		// Always the source web.xml, relative to the working directory, never the temp copy.
		return new SAXReader().read(new File("src/main/webapp/WEB-INF/web.xml"));
	}

	@SuppressWarnings("unchecked")
	private static List<Element> elements(Element parent, String name) {
		return parent.elements(name);
	}

	private static void copy(final File from, final File to) throws IOException {
		// Each directory is recreated before its files are visited, so every target's parent
		// exists; existing files are overwritten.
		Files.walkFileTree(from.toPath(), new SimpleFileVisitor<java.nio.file.Path>() {
			@Override
			public FileVisitResult preVisitDirectory(java.nio.file.Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(to.toPath().resolve(from.toPath().relativize(dir)));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
				Files.copy(file, to.toPath().resolve(from.toPath().relativize(file)), StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
