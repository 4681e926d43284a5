/*
 * Checks that the report application serves its start page and that a full context, configured as
 * web.xml configures it, fails at the licence check. The first test renders /report/index.vm
 * twice: once through MockMvc for the view name and forwarded JSP, and once over HTTP for the HTML
 * links. The second test loads a separate context into a fresh mock servlet context. Because of
 * that, it must call TestApp.restoreSpringContextHelper afterwards so that later tests get the
 * shared application's helper state back.
 */
package ths.jdp.report.system;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.nio.file.Files;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;

import ths.jdp.TestApp;

/** The start of the application and its start page: it starts as web.xml joins it, and refuses at the licence. */
public class StartTest {

	@Test
	public void startPageRendersBehindTheLicence() throws Exception {
		// The MockMvc pass checks only the view name and the JSP it forwards to; the rendered HTML
		// is read by httpGet below.
		TestApp.mvc().perform(get("/report/index.vm"))
				.andExpect(status().isOk())
				.andExpect(view().name("report/index/report_index"))
				.andExpect(forwardedUrl("/WEB-INF/conf/report/index/report_index.jsp"));
		String page = TestApp.httpGet("/report/index.vm");
		assertTrue(page, page.contains("/report/reportsortmanager/designer.vm"));
		// Each list link is built as rpt_<name>_list; for example, "dataset" must appear as
		// /report/list.vm?xmlname=rpt_dataset_list.
		for (String list : new String[] {"report", "dataset", "table", "topic", "dictionary", "query"}) {
			assertTrue(page, page.contains("/report/list.vm?xmlname=rpt_" + list + "_list"));
		}
	}

	@Test
	public void fullContextStopsAtTheLicence() throws Exception {
		// The returned MockMvc is discarded; the call is made before the second context loads, and
		// the finally block restores the helper state afterwards.
		TestApp.mvc();
		MockServletContext servletContext = new MockServletContext(
				Files.createTempDirectory("report-licence").toUri().toString(), new DefaultResourceLoader());
		String config = TestApp.webXmlContextConfig();
		// If the configuration taken from web.xml no longer included the licence configuration,
		// the rest of this test would prove nothing about the licence.
		assertTrue(config.contains(TestApp.LICENCE_CONFIG));
		servletContext.addInitParameter("contextConfigLocation", config);
		try {
			new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
			fail("the licence stand-in let the application start");
		} catch (RuntimeException e) {
			Throwable cause = e;
			// The listener's exception can wrap the refusal in several layers, so the loop walks
			// to the innermost cause before reading its message.
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause.getMessage(), cause.getMessage().startsWith("Licence refused"));
		} finally {
			TestApp.restoreSpringContextHelper();
		}
	}
}
