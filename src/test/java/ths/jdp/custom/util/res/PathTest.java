/*
 * Builds a throwaway webapp folder whose custom.xml points its values key at res/values/site.xml.
 * It then runs Path.initPath on that folder and checks the paths and resource values that result.
 */
package ths.jdp.custom.util.res;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Path.initPath reads custom.xml through ResInfo: PropertyConfigure has no value for these keys
 * (String.valueOf(null) is "null", which Tool.isNull must count as empty), so custom.xml and its
 * values file decide.
 */
public class PathTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void customXmlAndValuesFileSetThePaths() throws Exception {
		File root = tmp.newFolder("webapp");
		File conf = new File(root, "WEB-INF/conf");
		new File(conf, "res/values").mkdirs();
		// The trailing separator is part of the configured value, so REPORT_PATH must equal it
		// exactly.
		String reports = tmp.newFolder("reports").getPath() + File.separator;
		write(new File(conf, "custom.xml"), "<root><property syskey=\"values\" sysvalue=\"site.xml\"/>"
				+ "<property syskey=\"thsreport_filepath\" sysvalue=\"" + reports + "\"/>"
				+ "<property syskey=\"thsreport_style\" sysvalue=\"fromcustom\"/></root>");
		write(new File(conf, "res/values/site.xml"), "<root><property syskey=\"thsreport_style\" sysvalue=\"fromvalues\"/>"
				+ "<property syskey=\"thsreport_chartspilt\" sysvalue=\"dark\"/></root>");

		Path.initPath(root.getPath());

		assertEquals(reports, Path.REPORT_PATH);
		String confPath = root.getPath() + File.separator + "WEB-INF" + File.separator + "conf" + File.separator;
		// The dataset path comes from the webapp root's WEB-INF/conf, not from thsreport_filepath.
		assertEquals(confPath + "report" + File.separator + "dataset" + File.separator, Path.REPORTDATASET_PATH);
		// thsreport_style is set in both files and custom.xml's value wins, whereas
		// thsreport_chartspilt exists only in site.xml.
		assertEquals("fromcustom", ResInfo.getResValue("thsreport_style"));
		assertEquals("dark", ResInfo.getResValue("thsreport_chartspilt"));
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
