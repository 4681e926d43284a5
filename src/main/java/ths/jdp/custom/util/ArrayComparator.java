/*
 * Sorts table rows, each an ArrayList of cells, by the cell at one column index. Cells are
 * compared as numbers when both are numeric and by locale collation otherwise, in ascending or
 * descending order. For each pair, Tool.isDouble decides which branch applies.
 */
package ths.jdp.custom.util;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("all")
public class ArrayComparator implements Comparator<Object> {

	private static final Log log = LogFactory.getLog(ArrayComparator.class);

	/**
	 * Zero-based index of the cell compared in each row; the no-argument constructor leaves it at
	 * 0, the first column.
	 */
	private int state;

	private String type;

	/**
	 * Only the exact string "asc" sorts ascending; any other value, including null, gives
	 * descending order.
	 */
	private String order = "asc";

	/**
	 * Collator for the JVM default locale, created per comparator instance and used to build the
	 * collation keys.
	 */
	RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance();

	public ArrayComparator() {

	}

	public ArrayComparator(int state) {
		this.state = state;
	}

	public ArrayComparator(int state, String type) {
		this.state = state;
		this.type = type;
	}

	public ArrayComparator(int state, String type, String order) {
		this.state = state;
		this.type = type;
		this.order = order;
	}

	/**
	 * Any failure, such as a row that is not an ArrayList, an index beyond a row's size or a null
	 * cell, is logged and the pair is reported as equal (0), so sorting goes on.
	 */
	public int compare(Object o1, Object o2) {
		try {
			ArrayList p1 = (ArrayList) o1;
			ArrayList p2 = (ArrayList) o2;
			String one = new String(p1.get(state).toString());
			String two = new String(p2.get(state).toString());
			// The type field is reset on every call. Numeric order applies only when both cells
			// parse as double, e.g. "9" comes before "10" ascending. When only one cell parses, the
			// numeric cell comes first ascending. Otherwise cells compare by collation key of the
			// default locale.
			if (Tool.isDouble(one) && Tool.isDouble(two)) {
				this.type = "double";
			} else if (Tool.isDouble(one) != Tool.isDouble(two)) {
				int mixed = Tool.isDouble(one) ? -1 : 1;
				return "asc".equals(order) ? mixed : -mixed;
			} else {
				this.type = "string";
			}
			if ("double".equals(type)) {
				if ("asc".equals(order)) {
					if (Tool.isDouble(two) && Tool.isDouble(one)) {
						if (Double.parseDouble(two) > Double.parseDouble(one)) {
							return -1;
						} else if (Double.parseDouble(two) == Double.parseDouble(one)) {
							return 0;
						} else {
							return 1;
						}
					} else {
						return 1;
					}
				} else {
					if (Tool.isDouble(two) && Tool.isDouble(one)) {
						if (Double.parseDouble(two) > Double.parseDouble(one)) {
							return 1;
						} else if (Double.parseDouble(two) == Double.parseDouble(one)) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				}
			} else {
				CollationKey keyone = null;
				CollationKey keytwo = null;

				keyone = collator.getCollationKey(one);
				keytwo = collator.getCollationKey(two);

				if ("asc".equals(order)) {
					if (keytwo.compareTo(keyone) > 0) {
						return -1;
					} else if (keytwo.compareTo(keyone) == 0) {
						return 0;
					} else {
						return 1;
					}
				} else {
					// Descending mirrors the ascending branch: a larger second key returns 1,
					// which puts o1 after o2.
					if (keytwo.compareTo(keyone) > 0) {
						return 1;
					} else if (keytwo.compareTo(keyone) != 0) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
		return 0;
	}
}
