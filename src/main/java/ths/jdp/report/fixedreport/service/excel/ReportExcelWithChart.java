/*
 * Fills an .xls report template with chart images, report tables and parameter values, and streams
 * the result as an HTTP download; templates with an .xlsx suffix are handed to
 * ReportExcelWithChartFor2007 instead. exportWithTemplate checks the template name and location,
 * then readTemplate loads the workbook into the shared wb and sheet fields and scans the cells for
 * placeholders. For chart, table and list placeholders it calls moveAfterCell to shift cells
 * before writeImage or writTable draws into that space. writTable styles cells through
 * getTDExcelStyle, which caches styles in styleMap. Because wb, sheet, patri and styleMap live on
 * the instance, readTemplate must run before export, and one instance serves one export at a time.
 */
package ths.jdp.report.fixedreport.service.excel;

import com.sun.mail.util.BASE64DecoderStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.ColorIncreaseUtil;
import ths.jdp.report.common.util.POIUtils;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportExcelImage;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 图片报表之图片导出
 */
public class ReportExcelWithChart {
	/**
	 * Holds the workbook from readTemplate until it is written; exportWithTemplate sets it back to
	 * null afterwards.
	 */
	private HSSFWorkbook wb = null;
	private HSSFSheet sheet = null;
	
	/**
	 * Drawing layer of the first sheet, created once per readTemplate and used by writeImage to
	 * place every picture.
	 */
	HSSFPatriarch patri = null;
	
	/** 字体 */
	private HSSFFont font13Bold = null;
	/**
	 * Font used as the default for table cells in writTable; it is built by createFont on the
	 * current workbook.
	 */
	private HSSFFont font11 = null;
	private HSSFFont font9 = null;
	/** 样式 */
	public HashMap<String, HSSFCellStyle> styMap =new HashMap<String, HSSFCellStyle>();
	/** 字体 */
	public HashMap<String, HSSFFont> fontMap =new HashMap<String, HSSFFont>();
	private HSSFPatriarch patriarch;
	private ArrayList<HSSFPatriarch> hssfPatriarch =new ArrayList<HSSFPatriarch>();
	/**
	 * Font name given to every font made by createFont.
	 */
	private String font = "宋体";
	/** 样式化概况集合*/
	private HashMap<String,HSSFCellStyle> styleMap = new HashMap<String, HSSFCellStyle>();
	/**
	 * @param response
	 * @param reportTable
	 * @param paramMap 
	 * @throws Exception
	 */
	public void exportWithTemplate(HttpServletResponse response, ReportTable reportTable, Map<String, String> paramMap) throws Exception {
		//读取xls文件模板
		if(Tool.isNull(paramMap.get("exceltemplate"))) {
			throw new RuntimeException("未定义模板文件");
		}
		// Takes the suffix from the last dot, so "a/b.xls" gives ".xls", while "report" gives ""
		// and any other suffix falls back to ".xls" below.
		String templateFileName = paramMap.get("exceltemplate");
		String fileType = templateFileName.lastIndexOf(".") >= 0 ? templateFileName.substring(templateFileName.lastIndexOf(".")) : "";
		if(!".xls".equals(fileType) && !".xlsx".equals(fileType)){//默认后缀
			fileType=".xls";
		}
		if(".xlsx".equals(fileType)){//新格式模板由2007导出读取
			// The .xlsx exporter produces the whole response itself, so nothing from this instance
			// is used on that path.
			new ReportExcelWithChartFor2007().exportWithTemplate(response, reportTable, paramMap);
			return;
		}
		String templateFilePath = Path.EXCEL_TEMPLATE_DIR + File.separator + templateFileName;
		
		String excelName = reportTable.getTableMainTitle();
		if(!Tool.isNull(paramMap.get("excelname"))){
			excelName = paramMap.get("excelname");
		}
		
		File templateBaseDir = new File(Path.EXCEL_TEMPLATE_DIR + File.separator);
		// The template path is made canonical and must lie under the template directory, so a name
		// such as "../x.xls" that resolves outside it is rejected with the same message as a
		// missing file.
		if(!isInsideDir(templateBaseDir, new File(templateFilePath))){
			throw new RuntimeException("模板文件不存在！");
		}
		if(new File(templateFilePath).exists()){
			this.readTemplate(templateFilePath, reportTable, paramMap);
		}else{
			throw new RuntimeException("模板文件不存在！");
		}
		
		// Reinterprets the GBK bytes as ISO-8859-1 characters, one character per byte, so a header
		// written as ISO-8859-1 carries the GBK bytes unchanged.
		String encodedfileName = new String(excelName.getBytes("GBK"), "ISO-8859-1");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedfileName + fileType + "\"");
		response.setContentType("application/vnd.ms-excel;charset=UTF-8");
		OutputStream out = response.getOutputStream();
		wb.write(out);
		out.flush();
		out.close();
		// Dropping the workbook means export or another write needs a fresh readTemplate first.
		this.wb = null;
	}
	
	/**
	 * Returns true only when the file's canonical path starts with the base path plus a trailing
	 * separator; for base "/t", "/t/x.xls" passes but "/t2/x.xls" fails because the prefix is
	 * "/t/".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 读取xls模板
	 * 
	 * @param templateFilePath 模板文件路径
	 * @param reportTable
	 * @param paramMap
	 */
	public void readTemplate(String templateFilePath, ReportTable reportTable, Map<String, String> paramMap) {
		// Holds the chart images as data-URL strings joined with "!"; a $CHART index or
		// $QUERYCHART picks an entry by position.
		String chartimgurl = paramMap.get("chartimgurl");//图形组件信息列表
		String[] imgURLArray = new String[0];//图片数组
		if(!Tool.isNull(chartimgurl)) {
			imgURLArray = chartimgurl.split("!");
		}
		/** 读取模板 */
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(templateFilePath);
			// The stream is closed right after loading, and the finally block closes it again in
			// case loading failed.
			wb = new HSSFWorkbook(fin);
			/** 创建字体 */
			createFont();
			fin.close();
			// 取第一个sheet
			this.sheet = wb.getSheetAt(0);
			this.patri = this.sheet.createDrawingPatriarch();
			Row row = null;
			Cell cell = null;
			int tableStartCol=0;
			//图片导出数组
			List<ReportExcelImage> imgList = new ArrayList<ReportExcelImage>();
			// Rows are re-read against getLastRowNum on each pass, because moveAfterCell may add
			// rows while the scan runs.
			for (int i = 0; i <= this.sheet.getLastRowNum(); i++) {// 循环行
				HSSFRow row1 = this.sheet.getRow(i);
				if (row1!=null) {
					// getLastCellNum is one past the last cell, so the final j finds no cell and
					// is skipped by the null check.
					for (int j = 0; j <= row1.getLastCellNum(); j++) {// 循环列
						cell = row1.getCell(j);
						if(null!=cell){//格式：$CHART{index,width,height}
							if(!Tool.isNull(getValue(cell))){
								String cellValue=getValue(cell);
								int width=0;
								int height=0;
								// For "$CHART{1,6,10}" at row 3, column 2, the second image is
								// anchored from column 2, row 3 to column 8, row 13; an index
								// beyond the image list or a brace part without exactly three
								// values is skipped, and a non-numeric value throws.
								if(cellValue.startsWith("$CHART")){
									String wh=cellValue.substring(cellValue.indexOf("{") + 1, cellValue.indexOf("}"));
									String[] whArr = wh.split(",");
									if(whArr.length==3){
										int index = Integer.parseInt(whArr[0]);
										if(index < imgURLArray.length) {
											String imgURL = imgURLArray[index];
											width = Integer.parseInt(whArr[1]);
											height = Integer.parseInt(whArr[2]);
											//移动单元格
											this.moveAfterCell(i, j, height, 0);
											this.writeImage(imgURL, i, (short)j, i+height, (short)(j+width));
										}
									}
								} else if (cellValue.startsWith("$TABLE")) {//导出固定报表模板
									// Height counts only visible rows; when it is above zero the
									// first report row must exist, so reading its cells here
									// cannot fail for an empty table.
									height = getTableHeight(reportTable);
									if (height > 0) {
										width = reportTable.getReportRows().get(0).getReportCells().size();
										//移动单元格
										this.moveAfterCell(i, j, height, 0);
										this.writTable(reportTable, i, j);
										// Only the column of the last $TABLE placeholder is kept,
										// and adjustTableWidth uses it after the scan.
										tableStartCol = j;
									}
								} else if (cellValue.contains("$MAP")) {//替换$MAP{key}表达式
									String cellExpression=cellValue.substring(cellValue.indexOf("{") + 1, cellValue.indexOf("}"));
									if(Tool.isNull(paramMap.get(cellExpression))){
										throw new RuntimeException("必须为Excel模板"+templateFilePath+"的map表达式"+cellExpression+"赋值!!!");
									}
									// quoteReplacement makes "$" and "\" in the parameter value
									// literal instead of group references.
									cellValue = cellValue.replaceAll("\\$(MAP)\\{"+cellExpression+"\\}", Matcher.quoteReplacement(paramMap.get(cellExpression).toString()));
									cell.setCellValue(cellValue);
									//导出多维列表中的某一列
								} else if (cellValue.startsWith("$LIST")) {
									// The number in braces selects one column of the report table,
									// which writeList writes from this cell down.
									String listIndexStr=cellValue.substring(cellValue.indexOf("{") + 1, cellValue.indexOf("}"));
									int listIndex = Integer.parseInt(listIndexStr);
									this.writeList(reportTable, i, j,listIndex);
								} else if (cellValue.equals("$QUERYCHART") && imgURLArray.length > 0) {
									// 导出图形到固定模板，只有一个图片时适用
									String imgURL = imgURLArray[0];
									width = this.getTableWidth(reportTable);
									// The query chart always takes 12 rows and as many columns as
									// the table header has exported cells.
									height = 12;
									//移动单元格
									this.moveAfterCell(i, j, height, width);
									ReportExcelImage excelImage = this.writeImage(imgURL, i, (short)j, i+height, (short)(j+width));
									if(excelImage!=null){
										// Collected images let adjustTableWidth size columns
										// around the picture; a failed image returns null and is
										// left out.
										imgList.add(excelImage);
									}
								} else if (cellValue.equals("$QUERYTABLE")) {
									height = this.getTableHeight(reportTable);
									width = this.getTableWidth(reportTable);
									//移动单元格
									this.moveAfterCell(i, j, height, width);
									this.writTable(reportTable, i, j);
								}					
							}
						}
					}
				}
			}
			//自适应表格宽度
			POIUtils.adjustTableWidth(imgList, reportTable, tableStartCol,this.sheet);
		} catch (Exception e) {
			// Failures are printed and passed on, so the caller writes no partly filled workbook.
			e.printStackTrace();
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	/**
	 * Counts rows that are not hidden, which is the number of sheet rows writTable fills.
	 */
	private int getTableHeight(ReportTable reportTable) {
		int result = 0;
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		for (int i = 0; i < rows.size(); i++) {
			ReportRow row = rows.get(i);
			if (!row.isHidden()) {
				result++;
			}
		}
		return result;
	}
	/**
	 * 获取表格宽度
	 * @param reportTable
	 * @return
	 */
	private int getTableWidth(ReportTable reportTable) {
		// Returns the exported-cell count of the last visible title row before the first visible
		// non-title row; title rows with 3 and 4 exported cells followed by data give 4, and a
		// table whose first visible row is data gives 0.
		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
		int oldcols=0;
		for (int i = 0; i< reportRows.size(); i++) {
			ReportRow reportRow = reportRows.get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			if (!reportRow.isHidden()) {
				if (!reportRow.isTitle()) {
					return oldcols;//遇到非标题行即返回
				} else {
					oldcols = 0;
					//判断是不是要导出
					for (int j = 0; j < reportCells.size(); j++) {
						if(reportCells.get(j).isIsexport()){
							oldcols++;
						}
					}
				}
			}
		}
		return oldcols;
	}
	
	/**
	 * 移动单元格，为插入的图片或表格腾出位置
	 * @param rowNum
	 * @param colNum
	 * @param height
	 * @param width
	 * @throws Exception 
	 */
	private void moveAfterCell(int rowNum,int colNum,int height,int width) throws Exception{
		// Horizontal pass: in every row from rowNum down, cells right of colNum are visited from
		// right to left, and each non-empty value moves to column j+width-1; with width 5, a value
		// in column 4 goes to column 8.
		if(width>0){
			int lastnumber=this.sheet.getLastRowNum();
			for (int i = rowNum; i <=lastnumber; i++) {
				HSSFRow row = this.sheet.getRow(i);
				if(null==row){
					row=this.sheet.createRow(i);
				}
				int lastCellNum=row.getLastCellNum();
				// 把当前列后面的单元格向右移动。从后向前移，否则会覆盖
				for (int j = lastCellNum; j > colNum; j--) {
					HSSFCell cell=row.getCell(j);
					if(null==cell){
						cell=row.createCell(j);
					}
					if(!Tool.isNull(this.getValue(cell))){
						String cellValue=this.getValue(cell);
						cell.setCellValue("");
						// createCell on an existing index replaces that cell, so any value already
						// in the target column is overwritten.
						cell=row.createCell(j+width-1);
						cell.setCellValue(cellValue);
					}
				}
			}
		}
		if (height > 0) {
			// Vertical pass runs only when rows exist below rowNum, going from the last row upward
			// so a moved value does not land on a row not yet read.
			if(rowNum<this.sheet.getLastRowNum()){
				int lastnumber=this.sheet.getLastRowNum();
				for (int i = lastnumber; i > rowNum; i--) {
					HSSFRow row = this.sheet.getRow(i);
					if(null==row){
						row = this.sheet.createRow(i);
					}
					int lastCellNum = row.getLastCellNum();
					// Only columns colNum to colNum+width-1 are shifted, and each value goes to
					// row i+height-1; with height 12, row 10 moves to row 21.
					for (int j = colNum; j<colNum+width; j++) {
						HSSFCell cell=row.getCell(j);
						if(null==cell){
							cell=row.createCell(j);
						}
						if(Tool.isNull(getValue(cell))){
							continue;
						}
						String cellValue = this.getValue(cell);
						HSSFRow afterrow = this.sheet.getRow(i+height-1);
						if(null==afterrow){
							afterrow = this.sheet.createRow(i+height-1);
						}
						HSSFCell aftercell=afterrow.createCell(j);
						POIUtils.copyCell(wb, cell, aftercell, true);
						// Replacing the source with a new blank cell clears the value that was
						// just copied down.
						cell = row.createCell(j);
					}
				}
			}
		}
	}
	
	/** 导出xls */
	public void export(String fileName,HttpServletResponse response) throws IOException {
		// Writes the workbook as it stands, so readTemplate must have filled wb first; the stream
		// is left to the servlet container to close.
		String encodedfileName = new String(fileName.getBytes("GBK"), "ISO-8859-1");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedfileName + ".xls\"");
		response.setContentType("application/vnd.ms-excel;charset=UTF-8");
		wb.write(response.getOutputStream());
	}

	/**
	 * 写入图片
	 * @param imgURL 图片url地址
	 * @param row1 入图片起始行数
	 * @param col1 导入图片起始列数
	 * @param row2 导入图片结束行数
	 * @param col2 导入图片结束列数
	 */
	@SuppressWarnings("restriction")
	private ReportExcelImage writeImage(String imgURL, int row1, short col1, int row2, short col2) throws Exception {
		File file = null;
		try {
			// The part after the first comma of a data URL is the Base64 payload, e.g.
			// "data:image/png;base64,AAAA" gives "AAAA"; a string with no comma throws and the
			// method returns null.
			String[] url = imgURL.split(",");
			String u = url[1];
			byte[] buffer = BASE64DecoderStream.decode(u.getBytes());
			// The temp file name joins the current millisecond with a random UUID, so each image
			// gets its own path.
			String fileStr = Path.UPLOAD_FILES + File.separator + String.valueOf(System.currentTimeMillis()) + "_" + UUID.randomUUID().toString() + ".png";
			file = new File(fileStr);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(buffer);
				out.flush();
			} finally {
				out.close();
			}
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Reading and rewriting through ImageIO turns the decoded bytes into PNG bytes and
			// gives the pixel size stored in the result; if ImageIO cannot read the format it
			// returns null, the write then throws, and the method returns null.
			BufferedImage bufferImg = ImageIO.read(file);
			ImageIO.write(bufferImg, "PNG", outStream);
			// anchor主要用于设置图片的属性
			HSSFClientAnchor anchor = new HSSFClientAnchor(5, 5, 5,5, col1, row1, col2, row2);
			HSSFPicture createPicture = this.patri.createPicture(anchor,this.wb.addPicture(outStream.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));
			// Keeps the cell span and natural pixel size so POIUtils.adjustTableWidth can fit
			// column widths to the picture.
			ReportExcelImage excelImage = ReportExcelImage.Builder()
			.setRow1(row1)
			.setRow2(row2)
			.setCol1(col1)
			.setCol2(col2)
			.setImgWidth(bufferImg.getWidth())
			.setImgHeight(bufferImg.getHeight())
			.setPicture(createPicture);
			return excelImage;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}
	
	/**
	 * 导出多维列表中的某一列
	 * @param reportTable
	 * @param rowNum
	 * @param colNum
	 * @param rowindex
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private void writeList(ReportTable reportTable, int rowNum, int colNum,int rowindex) throws Exception {
		// Works on a clone so that trimming cells here does not go through the list passed in.
		ReportTable reportList = (ReportTable)reportTable.clone();//复制得到完整报表模板
		ArrayList<ReportRow> reportRows = reportList.getReportRows();
		for (int i = 0; i< reportRows.size(); i++) {
			ReportRow reportRow = reportRows.get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			// Keeps only the cell at the requested index in every row; a row with fewer cells
			// throws IndexOutOfBoundsException.
			ReportCell cell=reportCells.get(rowindex);
			reportCells.clear();
			reportCells.add(cell);
		}
		this.moveAfterCell(rowNum, colNum, this.getTableHeight(reportList), 0);
		this.writTable(reportList, rowNum,colNum);
		
	}
	
	/**
	 * 导出固定报表模板
	 * @param reportTable 
	 * @param rowNum 起始行(当前行)
	 * @param colNum 起始列(当前列)
	 * @throws Exception 
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private void writTable(ReportTable reportTable, int rowNum, int colNum) throws Exception {
		// Called before any style is built here, since getTDExcelStyle draws its palette indices
		// from ColorIncreaseUtil.
		ColorIncreaseUtil.beginColorIndex();
		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
		// realindex counts visible rows written and oldcols counts exported cells in the current
		// row, so hidden rows and non-exported cells leave no gaps.
		int realindex=0;
		for (int i = 0; i < reportRows.size(); i++) {
			ReportRow reportRow = reportRows.get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			if (!reportRow.isHidden()) {
				int oldcols=0;
				for (int j = 0; j < reportCells.size(); j++) {
					ReportCell reportCell = reportCells.get(j);
					//提取列宽
					if(i==0 && reportCell.isIsexport() && !Tool.isNull(reportCell.getWidth()) && reportCell.getWidth().endsWith("px")){
						String width=reportCell.getWidth().substring(0,reportCell.getWidth().length()-2);
						if(Tool.isInt(width)){
							this.sheet.setColumnWidth(oldcols+colNum, Integer.parseInt(width)*32);
						}
					}
					if(reportCell.isIsexport()){//如果不要导出，则不处理
						HSSFRow row = this.sheet.getRow(realindex+rowNum);
						if(null==row){
							row=this.sheet.createRow(realindex+rowNum);
						}
						HSSFCell cell = row.getCell(oldcols+colNum);
						cell=row.createCell(oldcols+colNum);
						//设置单元格格式
						cell.setCellStyle(this.getTDExcelStyle(reportCell, this.font11));
						//设置单元格内容
						if(!"操作".equals(reportCell.getShowvalue())){
							this.setShowValue(reportCell);
							// Numeric text such as "12.5" is stored as a number, and anything else
							// as rich text.
							if(Tool.isDouble(reportCell.getShowvalue())) {
								cell.setCellValue(Double.parseDouble(reportCell.getShowvalue()));
							}else{
								cell.setCellValue(new HSSFRichTextString(reportCell.getShowvalue()));
							}
						}
						//合并单元格，重要，是否合并单元格，跟前台页面上一样。
						int startRow=rowNum+realindex;//因为可能有隐藏行，所以用realindex计算
						int startCol=colNum+oldcols;
						if(reportCell.getColspan() > 1){
							// For a cell at row 5, column 2 with colspan 3 and rowspan 2, the
							// region covers rows 5–6 and columns 2–4; a rowspan of 0 is treated as
							// 1.
							this.sheet.addMergedRegion(new Region(startRow, (short)startCol, startRow + Math.max(reportCell.getRowspan(), 1) - 1, (short)(startCol+ reportCell.getColspan() - 1)));
						} else if(reportCell.getRowspan() > 1){
							this.sheet.addMergedRegion(
									new Region(startRow, (short)startCol, startRow + reportCell.getRowspan() - 1, (short)startCol));
						}
						oldcols++;
					}
				}
				realindex++;
			}
		}
	}

	/**
	 * 设置showValue：有shownames时用空格拼接，若为HTML内容则用realvalue来代替
	 * @param reportCell
	 */
	private void setShowValue(ReportCell reportCell){
		// Names are joined with single spaces, so ["a","b"] gives "a b", replacing any earlier
		// show value.
		if(reportCell.getShownames() != null) {
			List<String> names = reportCell.getShownames();
			for(int k=0; k<names.size(); k++) {
				if(k == 0) {
					reportCell.setShowvalue(names.get(k));
				} else {
					reportCell.setShowvalue(reportCell.getShowvalue() + " " + names.get(k));
				}
			}
		}
		// HTML markup is replaced by the raw value so the sheet shows data rather than tags.
		if(reportCell.getShowvalue().startsWith("<div") || reportCell.getShowvalue().startsWith("<table")){
			reportCell.setShowvalue(reportCell.getRealvalue());
		}
	}
	
	private String getValue(Cell cell) {
		// Numbers come back in Java's double form, so a cell holding 3 reads as "3.0" and a
		// placeholder must be text to match.
		if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
			return String.valueOf(cell.getBooleanCellValue());
		} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			return String.valueOf(cell.getNumericCellValue());
		} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC) {
			return String.valueOf(cell.getNumericCellValue());
		} else if (cell.getCellType() == Cell.CELL_TYPE_ERROR || (cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() != Cell.CELL_TYPE_STRING)) {
			// Error cells and formulas with a boolean or error result are read as empty.
			return "";
		} else {
			return String.valueOf(cell.getStringCellValue());
		}
	}
	
	/**
	 * 创建字体
	 */
	private void createFont() {
		// 创建字体
		if(wb == null){
			wb = new HSSFWorkbook();
			createFont();
		}
		// All three fonts are built on the current workbook, so this must run after wb is loaded
		// from the template.
		this.font13Bold = this.wb.createFont();
		this.font13Bold.setFontName(font);
		this.font13Bold.setFontHeightInPoints((short) 13);
		this.font13Bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		this.font11 = this.wb.createFont();
		this.font11.setFontName(font);
		this.font11.setFontHeightInPoints((short) 11);

		this.font9 = wb.createFont();
		this.font9.setFontName(font);
		this.font9.setFontHeightInPoints((short) 9);
	}
	
	/**
	 * 单元格样式 
	 */
	@SuppressWarnings("deprecation")
	public HSSFCellStyle getTDExcelStyle(ReportCell reportCell, HSSFFont font) {
		HSSFCellStyle cellStyle = null;
		// The key joins background, alignment and text colour with String.valueOf, so a missing
		// value reads as "null", e.g. "#FF0000centernull"; the font argument is not part of the
		// key.
		String mapKey = String.valueOf(reportCell.getBgcolor()) + String.valueOf(reportCell.getAlign()) + String.valueOf(reportCell.getSpancolor());//拼接cellstyle
		if (styleMap!=null && styleMap.size() > 0 && styleMap.get(mapKey) != null) {
			cellStyle = styleMap.get(mapKey);
		} else {
			cellStyle = this.wb.createCellStyle();

			String align = reportCell.getAlign();
			//居中
			if ("center".equalsIgnoreCase(align)) {
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			} else if ("left".equalsIgnoreCase(align)) {//左对齐
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			} else if ("right".equalsIgnoreCase(align)) {//右对齐
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			}else{
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);//默认
			}
			//文字垂直居中
			cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			/******************************* 设置边框 **************************************************/
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			/******************************* 设置颜色 **************************************************/
			
			//设置字体颜色,若没有则采用传进来默认值
			if(!Tool.isNull(reportCell.getSpancolor()) && colorToRGB(reportCell.getSpancolor()) != null){
				byte[] a = colorToRGB(reportCell.getSpancolor());
				HSSFPalette customPalette = wb.getCustomPalette();
				// Each new colour takes a fresh custom palette index and writes its RGB there, so
				// cells with different colours do not share an index.
				short index = ColorIncreaseUtil.getColorIndexIncrease();//获取唯一依靠索引
				customPalette.setColorAtIndex(index, a[0], a[1], a[2]);
				HSSFFont fontwb = wb.createFont();
				fontwb.setColor(index);
				cellStyle.setFont(fontwb);
				
			}else{
				// With no usable text colour, the cell uses the font passed in, which writTable
				// gives as font11.
				cellStyle.setFont(font);
			}
			//处理背景色
			if(!Tool.isNull(reportCell.getBgcolor()) && colorToRGB(reportCell.getBgcolor()) != null){
				byte[] a = colorToRGB(reportCell.getBgcolor());
				HSSFPalette customPalette = wb.getCustomPalette();
				short index = ColorIncreaseUtil.getColorIndexIncrease();//获取唯一依靠索引
				customPalette.setColorAtIndex(index, a[0], a[1], a[2]);
				// Without the solid fill pattern the foreground colour is not shown as a
				// background.
				cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);//一定要设置这个，否则无效
				cellStyle.setFillForegroundColor(index);
			}

			styleMap.put(mapKey, cellStyle);
		}
		return cellStyle;
	}
	
	/**
	 * 转换器
	 * @param color
	 * @return
	 */
	public static byte[] colorToRGB(String color) {
		/**将#RRGGBB格式的颜色转换为RGB字节数组，其他格式返回null*/
		if (color.startsWith("#") && color.length() == 7) {
			
			// Accepts only "#RRGGBB"; "#1E90FF" gives bytes 30, -112 and -1, the signed forms of
			// 30, 144 and 255, and a non-hex digit throws NumberFormatException.
			byte[] rgb = new byte[3];
			String rStr = color.substring(1, 3);
			String gStr = color.substring(3, 5);
			String bStr = color.substring(5, 7);
			rgb[0] = (byte) (0xFF & Integer.parseInt(rStr, 16));
			rgb[1] = (byte) (0xFF & Integer.parseInt(gStr, 16));
			rgb[2] = (byte) (0xFF & Integer.parseInt(bStr, 16));
			return rgb;
		}
		// Any other length or a missing "#" returns null, which the style code treats as no
		// colour.
		return null;
	}

}
