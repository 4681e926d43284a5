/*
 * Servlet context listener that, when the web application starts, resolves the application's
 * file-system root and passes it to Path.initPath, which fills the static paths, and then records
 * the context path. Any exception there becomes an IllegalStateException. It also holds a helper
 * that rewrites the ou server address in /common/ou/config.js from the jdp.ou.api.context
 * property.
 */
package ths.jdp.custom.util.res;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.context.PropertyConfigure;

public final class CustomServer implements ServletContextListener {

	private static final Logger log = LoggerFactory.getLogger(CustomServer.class);

	public CustomServer() {
	}

	/**
	 * Paths are resolved before CONTEXT_PATH is set. If initPath throws, CONTEXT_PATH stays unset
	 * and the failure is rethrown, so startup of the web app is aborted.
	 */
	public void contextInitialized(ServletContextEvent ctxEvt) {
		try {
			// getRealPath returns null when the container cannot map "/" to a directory, for
			// example an unexpanded archive; initPath then throws and startup is aborted.
			String realPath = ctxEvt.getServletContext().getRealPath("/");
			Path.initPath(realPath);
			Path.CONTEXT_PATH = ctxEvt.getServletContext().getContextPath();
		} catch (DocumentException e) {
			throw new IllegalStateException("Path initialization failed", e);
		} catch (Exception e) {
			throw new IllegalStateException("Path initialization failed", e);
		}
	}

	public void contextDestroyed(ServletContextEvent ctxEvt) {
		System.gc();
	}

	/**
	 * 初始化ou在前端页面中配置的地址
	 * 
	 * @param ctxEvt
	 */
	private void initOuConfigJs(ServletContextEvent ctxEvt) {
		log.info("初始化/common/ou/config.js中的ou地址");
		String realPath = ctxEvt.getServletContext().getRealPath("/");
		File ouConfigJs = new File(realPath + "/common/ou/config.js");
		if (ouConfigJs.exists() && ouConfigJs.isFile()) {
			// The whole file is read into memory first, because the PrintWriter opened afterwards
			// truncates that same file.
			StringBuilder content = new StringBuilder();
			String lineBreak = System.getProperty("line.separator");
			try {
				String line;
				BufferedReader configJs = new BufferedReader(new FileReader(ouConfigJs));
				while ((line = configJs.readLine()) != null) {
					if (StringUtils.startsWith(line, "config.ou_server_url")) {
						line = "config.ou_server_url = \"" + PropertyConfigure.getProperty("jdp.ou.api.context") + "\";";
					}
					// Every line, the last one included, is written back followed by the platform
					// line separator.
					content.append(line + lineBreak);
				}
				configJs.close();
				PrintWriter out = new PrintWriter(ouConfigJs);
				out.write(content.toString());
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				log.error("文件/common/ou/config.js不存在!", e);
			} catch (IOException e) {
				log.error("文件/common/ou/config.js初始化失败!!", e);
			}
		}
	}

}
