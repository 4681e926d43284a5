/*
 * Edits dom4j Documents in memory by XPath, leaving saving to the caller. It removes, inserts and
 * selects elements and sets or removes attributes and CDATA text. New elements come from a
 * template file: getElementFromTemplate loads and caches the templates, deep-copies the one asked
 * for, and fills every ${key} in attributes and text from the caller's map. deleteXmlElement
 * returns the element's position among its sibling elements, and addXmlElement accepts that as its
 * insertion index, so a caller can replace an element in place. Generated ids come from a shared
 * counter and do not repeat within one run.
 */
package ths.jdp.report.datasource.dao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Repository;

import ths.jdp.custom.util.res.Path;

/**
 * 报表各类XML配置文件的通用dom4j读写操作(报表、数据集、字典、表、主题、分类、授权等)。
 * 只修改内存中的Document，保存由调用方负责。
 * <p>
 * 新节点由{@link #getElementFromTemplate(String, HashMap)}从节点模板文件
 * {@code Path.REPORTTEMPLATE_PATH + "elementtemplate.xml"}
 * (WEB-INF/conf/report/template/xml/elementtemplate.xml)生成。模板文件格式：
 * <pre>
 * &lt;templates&gt;
 *     &lt;template id="sort"&gt;
 *         &lt;sort id="${id}" xmlname="${xmlname}" showname="${showname}" isfile="${isfile}"/&gt;
 *     &lt;/template&gt;
 *     &lt;template id="setShowCols"&gt;
 *         &lt;action id="${id}" classpath="..." function="..."&gt;
 *             &lt;param key="column"&gt;&lt;![CDATA[${column}]]&gt;&lt;/param&gt;
 *         &lt;/action&gt;
 *     &lt;/template&gt;
 * &lt;/templates&gt;
 * </pre>
 * 每个template的id即调用方传入的模板id，其下恰好一个元素，就是要生成的节点(可带子节点)。
 * 属性值和文本(含CDATA，生成后仍为CDATA)中的每个 ${key} 替换为 map.get(key)，map中没有的键替换为空串；
 * ${id} 取 map 中的 id，为空时生成一个新的唯一id(毫秒时间戳，同一毫秒内也不重复)，一次生成中所有 ${id} 取同一值。
 * 节点以后按id删除，所以会被删除/替换的节点应带 id="${id}"。元素名不做替换。
 * 文件修改后自动重新读取。
 */
@Repository
public class ReportXmlDao {

	public static final String TEMPLATE_FILE = "elementtemplate.xml";

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	/**
	 * The last id handed out, shared by all instances so that ids keep increasing.
	 */
	private static final AtomicLong LAST_ID = new AtomicLong();

	/**
	 * The parsed templates, with the path and modification time they were read from, are used to
	 * decide when to reread the file.
	 */
	private String templatePath;
	private long templateModified;
	private Map<String, Element> templates;

	/**
	 * 删除xpath匹配的节点中id属性等于id的第一个节点
	 * 
	 * @return 该节点删除前在父节点的子元素中的位置，没有则返回-1
	 */
	public int deleteXmlElement(Document document, String xpath, String id) {
		Element element = selectXmlElement(document, xpath, "id", id);
		if (element == null) {
			return -1;
		}
		Element parent = element.getParent();
		// Only the root element has no parent; it is removed from the document and 0 is returned.
		if (parent == null) {
			document.remove(element);
			return 0;
		}
		// The index counts element children only, not text, matching the index that addXmlElement
		// uses.
		int index = parent.elements().indexOf(element);
		parent.remove(element);
		return index;
	}

	/**
	 * 在parentXpath匹配的第一个节点下的第index个子元素位置插入element，index为-1或越界时追加到末尾
	 */
	public void addXmlElement(Document document, String parentXpath, int index, Element element) {
		Node node = document.selectSingleNode(parentXpath);
		// A Branch is an Element or a Document; a Document always goes to the plain add below.
		if (!(node instanceof Branch)) {
			throw new IllegalArgumentException("XML节点不存在: " + parentXpath);
		}
		if (node instanceof Element) {
			// The list from dom4j's elements() is backed by the element, so inserting into the
			// list inserts into the element.
			List children = ((Element) node).elements();
			if (index >= 0 && index < children.size()) {
				children.add(index, element);
				return;
			}
		}
		((Branch) node).add(element);
	}

	/**
	 * 设置属性值，attrXpath形如 /root/data/@datasource；对路径匹配的每个节点设置，属性不存在时新建，null按空串写入
	 */
	public void updateXmlAttribute(Document document, String attrXpath, String value) {
		String val = value == null ? "" : value;
		// For "/root/data/@datasource", pos points at "/@", giving the attribute "datasource" on
		// elements matching "/root/data".
		int pos = attrXpath.lastIndexOf("/@");
		if (pos < 0) {
			// Without "/@", the xpath must select attributes itself, and only existing attributes
			// are changed.
			for (Object obj : document.selectNodes(attrXpath)) {
				if (obj instanceof Attribute) {
					((Attribute) obj).setValue(val);
				}
			}
			return;
		}
		String attrName = attrXpath.substring(pos + 2);
		for (Object obj : document.selectNodes(attrXpath.substring(0, pos))) {
			if (obj instanceof Element) {
				((Element) obj).addAttribute(attrName, val);
			}
		}
	}

	/**
	 * 将xpath匹配节点的文本内容替换为一个CDATA节点，子元素保留
	 */
	public void updateXmlData(Document document, String xpath, String cdata) {
		for (Object obj : document.selectNodes(xpath)) {
			if (obj instanceof Element) {
				Element element = (Element) obj;
				// Iterates over a copy, because removing from the live content list during the
				// loop would disturb it.
				for (Object content : new ArrayList(element.content())) {
					if (content instanceof Text || content instanceof CDATA) {
						element.remove((Node) content);
					}
				}
				element.addCDATA(cdata == null ? "" : cdata);
			}
		}
	}

	/**
	 * 删除xpath匹配的所有节点(路径指向要删除的子节点，如 /root/datacols/col)
	 * 
	 * @return 删除的节点数
	 */
	public int deleteAllChildrenXmlElement(Document document, String xpath) {
		int count = 0;
		for (Object obj : document.selectNodes(xpath)) {
			// The root element has no parent and is left in place.
			if (obj instanceof Element && ((Element) obj).getParent() != null) {
				((Element) obj).detach();
				count++;
			}
		}
		return count;
	}

	/**
	 * 返回xpath匹配的节点中属性attrName等于attrValue的第一个节点，没有则返回null
	 */
	public Element selectXmlElement(Document document, String xpath, String attrName, String attrValue) {
		// With a null value nothing can match; below, equals also keeps elements that lack the
		// attribute from matching.
		if (attrValue == null) {
			return null;
		}
		for (Object obj : document.selectNodes(xpath)) {
			if (obj instanceof Element && attrValue.equals(((Element) obj).attributeValue(attrName))) {
				return (Element) obj;
			}
		}
		return null;
	}

	/**
	 * attrXpath形如 /root/data/@pagesize
	 */
	public boolean hasAttribute(Document document, String attrXpath) {
		return document.selectSingleNode(attrXpath) != null;
	}

	/**
	 * 给xpath匹配的每个节点添加属性
	 */
	public void addXmlAttribute(Document document, String xpath, String name, String value) {
		for (Object obj : document.selectNodes(xpath)) {
			if (obj instanceof Element) {
				((Element) obj).addAttribute(name, value == null ? "" : value);
			}
		}
	}

	/**
	 * 删除attrXpath(形如 /root/page/@cacheMinute)匹配的属性
	 */
	public void deleteXmlAttribute(Document document, String attrXpath) {
		for (Object obj : document.selectNodes(attrXpath)) {
			if (obj instanceof Attribute) {
				Attribute attribute = (Attribute) obj;
				if (attribute.getParent() != null) {
					attribute.getParent().remove(attribute);
				}
			}
		}
	}

	/**
	 * 按模板id从节点模板文件生成一个新的游离节点，格式见类注释
	 * 
	 * @throws IllegalArgumentException 模板id不存在
	 */
	public Element getElementFromTemplate(String templateId, HashMap<String, String> map) {
		Element template = loadTemplates().get(templateId);
		if (template == null) {
			throw new IllegalArgumentException("节点模板不存在: " + templateId + " (" + templatePath + ")");
		}
		// Copied so that generating an id does not change the caller's map.
		Map<String, String> values = new HashMap<String, String>();
		if (map != null) {
			values.putAll(map);
		}
		// A blank id is replaced, so ${id} is never empty, and the same value fills every ${id} in
		// this element.
		if (StringUtils.isBlank(values.get("id"))) {
			values.put("id", newId());
		}
		// createCopy gives a detached deep copy, so filling it leaves the cached template
		// unchanged.
		Element element = template.createCopy();
		fill(element, values);
		return element;
	}

	private void fill(Element element, Map<String, String> values) {
		for (Iterator it = element.attributeIterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			attribute.setValue(replace(attribute.getValue(), values));
		}
		for (Object content : element.content()) {
			if (content instanceof Element) {
				fill((Element) content, values);
			} else if (content instanceof Text || content instanceof CDATA) {
				Node node = (Node) content;
				node.setText(replace(node.getText(), values));
			}
		}
	}

	private static String replace(String text, Map<String, String> values) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		Matcher matcher = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String value = values.get(matcher.group(1));
			// quoteReplacement makes $ and \ in values literal, and a missing key gives an empty
			// string, so "${a}-${b}" with only a=1 becomes "1-".
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 毫秒时间戳，同一毫秒内多次调用时依次加一，保证不重复
	 */
	private static String newId() {
		while (true) {
			long last = LAST_ID.get();
			// If the clock has not moved past the last id, the next number is used: last 1000 and
			// clock 1000 give 1001.
			long next = Math.max(System.currentTimeMillis(), last + 1);
			// Another thread may have taken an id in the meantime; the loop then retries with the
			// new last value.
			if (LAST_ID.compareAndSet(last, next)) {
				return String.valueOf(next);
			}
		}
	}

	/**
	 * Synchronized so that concurrent callers do not parse at the same time or see the three cache
	 * fields half-updated.
	 */
	private synchronized Map<String, Element> loadTemplates() {
		String path = Path.REPORTTEMPLATE_PATH + TEMPLATE_FILE;
		File file = new File(path);
		if (!file.isFile()) {
			throw new IllegalStateException("节点模板文件不存在: " + path);
		}
		// The cache is reused while the path and the file's modification time are unchanged; an
		// edited file is parsed again.
		if (templates != null && path.equals(templatePath) && file.lastModified() == templateModified) {
			return templates;
		}
		long modified = file.lastModified();
		Document document;
		try {
			document = new SAXReader().read(file);
		} catch (DocumentException e) {
			throw new IllegalStateException("节点模板文件解析失败: " + path, e);
		}
		// Templates with no child element are skipped, a duplicate id keeps the later template,
		// and a template without an id is stored under a null key.
		Map<String, Element> map = new HashMap<String, Element>();
		for (Iterator it = document.getRootElement().elementIterator("template"); it.hasNext();) {
			Element template = (Element) it.next();
			List children = template.elements();
			if (!children.isEmpty()) {
				map.put(template.attributeValue("id"), (Element) children.get(0));
			}
		}
		// The cache fields change only after a successful parse; on failure the old cache stays
		// and the next call tries again.
		templates = map;
		templatePath = path;
		templateModified = modified;
		return templates;
	}
}
