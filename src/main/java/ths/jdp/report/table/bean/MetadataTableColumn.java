/*
 * Holds the metadata of one table column as thirty-four String properties. They cover the column's
 * identity and table, how it is shown (alignment, background colour, display name, format), its
 * type and size, its flags, its sorting, a dictionary reference, query operator, text and value,
 * and a relation value. Every property starts null, and no property is checked or converted here.
 * clone gives a copy that can be changed on its own, since it shares only immutable strings.
 */
package ths.jdp.report.table.bean;

/**
 * 元数据表字段<br>
 * 类名:MetadataTableColumn.java<br>
 */
public class MetadataTableColumn implements Cloneable {

	private String align;
	private String ascode;
	private String backgColor;
	private String code;
	private String comma;
	private String cumulativeFunction;
	/**
	 * dataType and dateType are two separate properties whose names differ by one letter, so a
	 * maintainer must take care to use the intended one.
	 */
	private String dataType;
	private String dateType;
	private String defaultsort;
	private String desc;
	private String dictionary;
	private String dimensionType;
	private String displayName;
	private String downToColumn;
	private String format;
	private String id;
	/**
	 * index is held as text. Ordered as text, "10" would come before "2", so a numeric order needs
	 * the value parsed first.
	 */
	private String index;
	private String inputType;
	private String isMultiValue;
	private String isNull;
	/**
	 * The is-prefixed flags are strings, not booleans. Whatever values callers compare them with,
	 * this bean stores them exactly as given.
	 */
	private String isOrderby;
	private String isPrimary;
	private String isSelect;
	private String isShow;
	/**
	 * length and precision are text; a caller must parse them before any arithmetic.
	 */
	private String length;
	private String operator;
	private String operatorText;
	private String precision;
	private String queryText;
	private String queryValue;
	private String relationValue;
	private String sortdirect;
	/**
	 * The table is kept as a string, not as a MetadataTable reference, so a column holds no link
	 * to a table object and cloning it copies no table.
	 */
	private String table;
	private String value;

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAscode() {
		return ascode;
	}

	public void setAscode(String ascode) {
		this.ascode = ascode;
	}

	public String getBackgColor() {
		return backgColor;
	}

	public void setBackgColor(String backgColor) {
		this.backgColor = backgColor;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getComma() {
		return comma;
	}

	public void setComma(String comma) {
		this.comma = comma;
	}

	public String getCumulativeFunction() {
		return cumulativeFunction;
	}

	public void setCumulativeFunction(String cumulativeFunction) {
		this.cumulativeFunction = cumulativeFunction;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getDefaultsort() {
		return defaultsort;
	}

	public void setDefaultsort(String defaultsort) {
		this.defaultsort = defaultsort;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDictionary() {
		return dictionary;
	}

	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}

	public String getDimensionType() {
		return dimensionType;
	}

	public void setDimensionType(String dimensionType) {
		this.dimensionType = dimensionType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDownToColumn() {
		return downToColumn;
	}

	public void setDownToColumn(String downToColumn) {
		this.downToColumn = downToColumn;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getIsMultiValue() {
		return isMultiValue;
	}

	public void setIsMultiValue(String isMultiValue) {
		this.isMultiValue = isMultiValue;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getIsOrderby() {
		return isOrderby;
	}

	public void setIsOrderby(String isOrderby) {
		this.isOrderby = isOrderby;
	}

	public String getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperatorText() {
		return operatorText;
	}

	public void setOperatorText(String operatorText) {
		this.operatorText = operatorText;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public String getQueryValue() {
		return queryValue;
	}

	public void setQueryValue(String queryValue) {
		this.queryValue = queryValue;
	}

	public String getRelationValue() {
		return relationValue;
	}

	public void setRelationValue(String relationValue) {
		this.relationValue = relationValue;
	}

	public String getSortdirect() {
		return sortdirect;
	}

	public void setSortdirect(String sortdirect) {
		this.sortdirect = sortdirect;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 浅拷贝，所有属性均为String
	 */
	@Override
	public MetadataTableColumn clone() {
		try {
			// Every field is a String, and strings cannot be changed, so setting a property on the
			// copy never changes the original. This differs from MetadataTable.clone, whose copy
			// shares its lists.
			return (MetadataTableColumn) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable. The checked exception is
			// only wrapped so that clone needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

}
