/*
 * Models one cell of a fixed report grid, holding its values, row and column spans, a merge
 * source, styling flags and optional action links. getHtml renders the cell as a th or td string.
 * For merged text and sort state getHtml follows reportRow to its table, so reportRow must be set
 * in those cases. setRealvalue also resets showvalue, so a separate display value has to be set
 * afterwards. clone gives a shallow copy that shares its lists and row with the original.
 */
package ths.jdp.report.fixedreport.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.springframework.web.util.HtmlUtils;

import ths.jdp.custom.util.Tool;

public class ReportCell implements Cloneable 
{
	
	/**
	 * The row index is written out only as the rowid attribute; the merge lookup uses mergerow and
	 * mergecol instead.
	 */
	private int rowid;
	//列id
	private int colid;
	//原始值
	private String realvalue;
	//展现值，可替代原始值
	private String showvalue;
	
	private String cellurl;
	
	private String celltarget="_self";
	//行合并，该单元格合并了几行，默认1
	private int rowspan=1;
	//列合并，该单元格合并了几列，默认1
	private int colspan=1;
	//合并来源行
	private int mergerow=-1;
	
	private int newMergerow=-1;
	
	/**
	 * Source column of a merge. getHtml copies the source text only when both this value and
	 * mergerow are above -1, which is the default.
	 */
	private int mergecol=-1;
	
	/**
	 * CSS width string copied into the style. ReportObjectApi reads its % and px forms when it
	 * builds the row width formula.
	 */
	private String width;
	
	/**
	 * Selects th instead of td, and is required before a sort icon is added.
	 */
	private boolean title;
	
	/**
	 * Adds display:none to the style, and keeps the cell out of the visible cell counts in
	 * ReportObjectApi.
	 */
	private boolean hidden;
	
	private boolean sum;
	
	private boolean indexcolumn;
	
	private boolean showsort; //是否带排序点击
	
	private String bgcolor; //背景色
	
	private String spancolor; //内容文字颜色

	private String align="left";
	//是否自动换行
	private boolean wordBreak=false;
	
	//最大字符限制
	private int maxchar=-1;
	//操作列 -- 显示按钮名称集合
	private List<String> shownames;
	//操作列 -- 与shownames一一对应的onclick内容集合；两者条目数不一致时不显示
	private List<String> cellurls;
	//当鼠标划过的时候，显示真实值
	private boolean showtitle;
	
	private boolean doaction;
	
	private boolean isexport;
	
	private String colname; //列的英文名字
	
	private boolean innerBg; //是否是 使用内容为底的背景色
	
	/**
	 * Back-reference to the owning row; getHtml follows it to the table for merge text and for
	 * sort state.
	 */
	private ReportRow reportRow;
	
	/**
	 * Only "open" and "close" add an icon, a minus or a plus; any other value adds nothing.
	 */
	private String cellIcon;
	
	public String getColname() {
		return colname;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	
	
	/**
	 * Builds the HTML in a fixed order: style first, then content (truncation, merge copy, action
	 * links, sort icon), then the color span, then the icon. Each step works on the content left
	 * by the steps before it.
	 */
	public String getHtml()
	{
		StringBuffer cellHtml=new StringBuffer();
		// tab later gets a title attribute appended, so the closing tag is chosen from title again
		// instead of reusing tab.
		String tab=title?"th":"td";
		//用来存放css样式
		String style="text-align:"+align+";";
		
		if(!Tool.isNull(bgcolor)){
			if(!innerBg){ //只有底色是 本格子的颜色时，这里设置一次。
				style+=" background-color:"+bgcolor+";";
			}
		}else
		{
			if(tab.equalsIgnoreCase("th"))
			{
				if(!innerBg){
				}
			}
		}
		
		if(!Tool.isNull(width))
		{
			//如果width不为空保存
			style+=" width:"+width+";";
		}
		//判断是否自动换行
		if(wordBreak)
		{  
			//自动换行
			style+="WORD-WRAP: break-word;";
		}else
		{
			style+=" overflow:hidden;text-overflow:ellipsis;";
			//禁止折行
			style+=" white-space:nowrap;";
		}
		// A rowspan or colspan of zero hides the cell even when hidden is false.
		if(rowspan==0||colspan==0)
		{
			style+="display:none;";
		}
		if(hidden)
		{
			style+=" display:none ";
		}
		
		String showContent = getShowvalue();
		// 超过maxchar时截断并加省略号
		if (maxchar > 0 && showContent != null && showContent.length() > maxchar) {
			// For example, maxchar 5 turns abcdefgh into abcde...; the default -1 and also 0 never
			// truncate.
			showContent = showContent.substring(0, maxchar) + "...";
		}
		// Replaces the content, dropping any truncation done above, with the source cell's
		// showvalue. This needs reportRow and its table set, otherwise a NullPointerException is
		// thrown.
		if(getMergecol()>-1&&getMergerow()>-1)
		{
			showContent=this.getReportRow().getReportTable().getReportCells()[getMergerow()][getMergecol()].getShowvalue();
		}
		
		if(showtitle) //showtitle如果为真，就把原始值用title包起来
		{
			// String.valueOf turns a null realvalue into the text null before escaping.
			tab+=" title=\""+HtmlUtils.htmlEscape(String.valueOf(getRealvalue()))+"\"";
		}

		// When both lists are present the earlier content is discarded. For example, names [Edit,
		// Del] with two onclick strings give two blue links separated by two &nbsp;, while lists
		// of different sizes leave the content empty.
		if(null!=shownames && null!=cellurls){
			showContent="";
			int nameSize=shownames.size();
			int urlSize=cellurls.size();
			//如果名称的个数和url的个数相等，才能进行匹配
			if(nameSize==urlSize){
				for (int i = 0; i < nameSize; i++) {
					if(i==nameSize-1){
						showContent+= "<a href=\"javascript:void(0)\" onclick=\"" + cellurls.get(i) + "\" style='color:blue;'>" + shownames.get(i) +"</a>";
					}else{
						showContent+= "<a href=\"javascript:void(0)\" onclick=\"" + cellurls.get(i) + "\" style='color:blue;'>" + shownames.get(i) +"</a>&nbsp;&nbsp;";
					}
				}
			}
		}
		// The sort icon is skipped for a header whose content is exactly 操作, and it is placed
		// after any links.
		if(title && showsort && !"操作".equals(showContent)){
			String sortClass = "";
			// The asc or desc class is added only when this cell's colname equals the table's
			// order column; otherwise the plain fa-sort icon shows.
			if(getReportRow() != null
					&& getReportRow().getReportTable() != null
					&& getColname() != null
					&& getColname().equals(getReportRow().getReportTable().getOrderColumn())){
				if("ASC".equals(getReportRow().getReportTable().getOrderType())){
					sortClass = " fa-sort-asc";
				}else if("DESC".equals(getReportRow().getReportTable().getOrderType())){
					sortClass = " fa-sort-desc";
				}
			}
			String sortInput = "<i class=\"ace-icon fa fa-sort pull-right" + sortClass + "\"" +
					" style=\"margin-right: 10px; margin-top: 2px; cursor: pointer;\"" +
					" sort-column=\""+getColname()+"\"></i>";
			showContent += sortInput;
		}


		// colorSet keeps the innerBg branch below from wrapping the content a second time.
		boolean colorSet = false;
		/**
		 * 设置了内容颜色: 用span包装，innerBg时附带背景色
		 */
		if(!Tool.isNull(spancolor)){
			String blockSpanBgColor = "";
			// With innerBg the background goes on this rounded span instead of on the cell style.
			if(innerBg){
				blockSpanBgColor = "background-color:"+bgcolor+";width:29px;height:17px;margin:0 auto;padding:2px 8px 2px 8px;border-radius:7px;";
			}
			String color="color:"+spancolor+";";
			showContent="<span style='"+color+blockSpanBgColor+"'>"+showContent+"</span>";
			colorSet = true;
		}

		/**
		 * 未设置内容颜色但使用内容为底的背景色: 用span包装
		 */
		if(!colorSet){
			String blockSpanBgColor = "";
			if(innerBg){
				blockSpanBgColor = "color:"+spancolor+";background-color:"+bgcolor+";width:29px;height:17px;margin:0 auto;padding:2px 8px 2px 8px;border-radius:7px;";
				showContent="<span style='"+blockSpanBgColor+"'>"+showContent+"</span>";
			}
		}

		String cellIconStr = "";
		if("open".equals(cellIcon)){
			cellIconStr = "<i class=\"ace-icon fa fa-minus pull-right cellopen\" style=\"margin-right: 10px; margin-top: 2px; cursor: pointer;\"></i>";
		}else if("close".equals(cellIcon)){
			cellIconStr = "<i class=\"ace-icon fa fa-plus pull-right cellclose\" style=\"margin-right: 10px; margin-top: 2px; cursor: pointer;\"></i>";
		}
		showContent += cellIconStr;

		// Ids, merge source and spans are written as attributes next to the computed style.
		cellHtml.append("<"+tab+
						" rowid=\""+getRowid()+"\" mergecol=\""+getMergecol()+"\" mergerow=\""+getMergerow()+"\""+
						" colid=\""+getColid()+"\" "+
						" rowspan=\""+getRowspan()+"\" "+
						" colspan=\""+getColspan()+"\""+
						" style=\""+style+"\">"+showContent+"</"+(title?"th":"td")+">");
		return cellHtml.toString();
	}
	
	
	
	/**
	 * Shallow copy from Object.clone, so lists, reportRow and strings are shared with the
	 * original. Because the class implements Cloneable the catch is not expected to run; if it
	 * did, null would be returned.
	 */
	@Override
	public Object clone()
    {
        Object o = null;
        try
        {
            o = (ReportCell)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            System.out.println(e.toString());
        }
        return o;
    }
	
	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public int getColid() {
		return colid;
	}

	public void setColid(int colid) {
		this.colid = colid;
	}

	public String getRealvalue() {
		return realvalue;
	}

	/**
	 * Also overwrites showvalue, so setShowvalue must be called after this for a different display
	 * text.
	 */
	public void setRealvalue(String realvalue) {
		this.realvalue = realvalue;
		this.showvalue=realvalue;
	}

	public String getShowvalue() {
		
		return showvalue;
	}
	
	public void setShowvalue(String showvalue) {
		this.showvalue = showvalue;
	}

	public String getCellurl() {
		return cellurl;
	}

	public void setCellurl(String cellurl) {
		this.cellurl = cellurl;
	}

	public int getRowspan() {
		return rowspan;
	}
	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}
	public int getColspan() {
		return colspan;
	}
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean title) {
		this.title = title;
	}

	public boolean isIndexcolumn() {
		return indexcolumn;
	}
	public void setIndexcolumn(boolean indexcolumn) {
		this.indexcolumn = indexcolumn;
	}
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSum() {
		return sum;
	}
	public void setSum(boolean sum) {
		this.sum = sum;
	}
	public String getWidth() {
		return width;
	}


	public void setWidth(String width) {
		this.width = width;
	}


	public String getBgcolor() {
		return bgcolor;
	}


	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}


	public String getAlign() {
		return align;
	}


	public void setAlign(String align) {
		this.align = align;
	}


	public String getCelltarget() {
		return celltarget;
	}


	public void setCelltarget(String celltarget) {
		this.celltarget = celltarget;
	}


	public List<String> getShownames() {
		return shownames;
	}


	public void setShownames(List<String> shownames) {
		this.shownames = shownames;
	}


	public List<String> getCellurls() {
		return cellurls;
	}


	public void setCellurls(List<String> cellurls) {
		this.cellurls = cellurls;
	}


	public boolean isShowsort() {
		return showsort;
	}


	public void setShowsort(boolean showsort) {
		this.showsort = showsort;
	}


	public boolean isShowtitle() {
		return showtitle;
	}


	public void setShowtitle(boolean showtitle) {
		this.showtitle = showtitle;
	}


	public boolean isDoaction() {
		return doaction;
	}


	public void setDoaction(boolean doaction) {
		this.doaction = doaction;
	}


	public boolean isIsexport() {
		return isexport;
	}


	public void setIsexport(boolean isexport) {
		this.isexport = isexport;
	}


	public String getSpancolor() {
		return spancolor;
	}


	public void setSpancolor(String spancolor) {
		this.spancolor = spancolor;
	}


	public boolean isWordBreak() {
		return wordBreak;
	}


	public void setWordBreak(boolean wordBreak) {
		this.wordBreak = wordBreak;
	}


	public int getMergerow() {
		return mergerow;
	}


	public void setMergerow(int mergerow) {
		this.mergerow = mergerow;
	}
	
	public int getMergecol() {
		return mergecol;
	}


	public void setMergecol(int mergecol) {
		this.mergecol = mergecol;
	}


	/**
	 * Encodes a string as UTF-8 URL form, decodes that as ISO-8859-1, re-encodes it, and prints
	 * only the ISO-8859-1 decoded text.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException {
		String test="中文测试";
		String utf_test = URLEncoder.encode(test, "utf-8");
		String iso_test = URLDecoder.decode(utf_test, "iso-8859-1");
		String en_test = URLEncoder.encode(iso_test, "iso-8859-1");
		URLDecoder.decode(en_test, "utf-8");
		System.out.println(iso_test);
		
	}



	public boolean isInnerBg() {
		return innerBg;
	}
	public void setInnerBg(boolean innerBg) {
		this.innerBg = innerBg;
	}
	public int getMaxchar() {
		return maxchar;
	}
	public void setMaxchar(int maxchar) {
		this.maxchar = maxchar;
	}
	public ReportRow getReportRow() {
		return reportRow;
	}
	public void setReportRow(ReportRow reportRow) {
		this.reportRow = reportRow;
	}
	public String getCellIcon() {
		return cellIcon;
	}
	public void setCellIcon(String cellIcon) {
		this.cellIcon = cellIcon;
	}
	public int getNewMergerow() {
		return newMergerow;
	}
	public void setNewMergerow(int newMergerow) {
		this.newMergerow = newMergerow;
	}
	
	
}
