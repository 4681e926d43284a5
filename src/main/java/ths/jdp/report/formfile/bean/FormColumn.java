/*
 * Holds one column of a fill-in form definition: its code, name and table, and its type, key,
 * display, length, one-line and precision settings, all kept as strings.
 */
package ths.jdp.report.formfile.bean;

/**
 * 填报表字段<br>
 * 类名:FormColumn.java<br>
 */
public class FormColumn {

	private String code;
	private String name;
	private String table;
	private String datetype;
	/**
	 * Flags such as iskey and isshow are stored as text; this bean neither parses nor validates
	 * them.
	 */
	private String iskey;
	private String isshow;
	/**
	 * length and precision are text as well, so a caller must parse them before using them as
	 * numbers.
	 */
	private String length;
	private String oneline;
	private String precision;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getDatetype() {
		return datetype;
	}

	public void setDatetype(String datetype) {
		this.datetype = datetype;
	}

	public String getIskey() {
		return iskey;
	}

	public void setIskey(String iskey) {
		this.iskey = iskey;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getOneline() {
		return oneline;
	}

	public void setOneline(String oneline) {
		this.oneline = oneline;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

}
