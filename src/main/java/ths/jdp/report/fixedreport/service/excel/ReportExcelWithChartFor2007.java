/*
 * Fills an .xlsx report template with a report table, chart images and request parameters, and
 * sends the result as a download. exportWithTemplate checks the template name and path and hands
 * .xls templates to ReportExcelWithChart. For other templates it calls readTemplate, which copies
 * the template's first sheet into a streaming workbook and scans it for $CHART, $TABLE, $MAP,
 * $LIST, $QUERYCHART and $QUERYTABLE placeholders. For most placeholders moveAfterCell first makes
 * room, and writTable or writeImage then fills the space. The workbook, sheet, drawing, fonts and
 * style cache are instance fields shared by these methods, so readTemplate must set them before
 * anything is written.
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.POIUtils;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportExcelImage;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * 2007版本excel模板导出
 */
public class ReportExcelWithChartFor2007 {
	/**
	 * Streaming output workbook. readTemplate builds it and exportWithTemplate writes and disposes
	 * it; either method sets it back to null once it has finished or failed.
	 */
	private Workbook wb;
	/**
	 * The single output sheet, holding the copied template; every placement method reads and
	 * writes it.
	 */
	private Sheet sheet;
	private Font font13Bold;// 字号13，加粗
	private Font font11;// 字号11
	private Font font9;// 字号9
	/**
	 * Drawing of the output sheet; writeImage anchors its pictures to it.
	 */
	private Drawing patri;
	/**
	 * Style cache shared by every table written in one export, so cells with the same colors and
	 * alignment reuse one style object.
	 */
	private HashMap<String, CellStyle> styleMap = new HashMap<String, CellStyle>();
	private String font = "宋体";

	/**
	 * paramMap must contain "exceltemplate"; a non-empty "excelname" replaces the table's main
	 * title as the download name.
	 */
	public void exportWithTemplate(HttpServletResponse response, ReportTable reportTable, Map<String, String> paramMap) throws Exception {
		if (Tool.isNull(paramMap.get("exceltemplate"))) {
			throw new RuntimeException("未定义模板文件");
		}
		String templateFileName = paramMap.get("exceltemplate");
		// Everything from the last dot is the extension. Any extension other than .xls or .xlsx,
		// or none, is sent as .xlsx.
		String fileType = templateFileName.lastIndexOf(".") >= 0 ? templateFileName.substring(templateFileName.lastIndexOf(".")) : "";
		if (!".xls".equals(fileType) && !".xlsx".equals(fileType)) {
			fileType = ".xlsx";
		}
		// Only an exact lower-case ".xls" is delegated, so "A.XLS" falls through and is sent as
		// .xlsx.
		if (".xls".equals(fileType)) {// 旧格式模板由2003导出读取
			new ReportExcelWithChart().exportWithTemplate(response, reportTable, paramMap);
			return;
		}
		String templateFilePath = Path.EXCEL_TEMPLATE_DIR + File.separator + templateFileName;
		// Both paths are made canonical, which resolves ".." and links, so a name such as
		// "../x.xlsx" that leads outside the template directory is rejected before the file is
		// opened.
		File templateBaseDir = new File(Path.EXCEL_TEMPLATE_DIR + File.separator).getCanonicalFile();
		File templateFile = new File(templateFilePath).getCanonicalFile();
		if (!templateFile.toPath().startsWith(templateBaseDir.toPath())) {
			throw new RuntimeException("模板文件路径无效！");
		}
		String excelName = reportTable.getTableMainTitle();

		if (!Tool.isNull(paramMap.get("excelname"))) {
			excelName = paramMap.get("excelname");
		}
		// 如果模板不存在
		if (!new java.io.File(templateFilePath).exists()) {
			throw new RuntimeException("模板文件不存在！");
		}
		readTemplate(templateFilePath, reportTable, paramMap);
		// The name is encoded as GBK and its bytes are reread as ISO-8859-1, so the header carries
		// the raw GBK bytes of a Chinese file name.
		String encodedfileName = new String(excelName.getBytes("GBK"), "ISO-8859-1");
		// 设置响应
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedfileName + fileType + "\"");
		response.setContentType("application/vnd.ms-excel;charset=UTF-8");
		// 输出到流
		OutputStream out = response.getOutputStream();
		// 写入其中
		try {
			// The dispose in the finally block deletes the temporary files SXSSF keeps for flushed
			// rows, even when writing fails.
			wb.write(out);
			out.flush();
			out.close();
		} finally {
			((SXSSFWorkbook) wb).dispose();
			wb = null;
		}
	}

	public void readTemplate(String templateFilePath, ReportTable reportTable, Map<String, String> paramMap) {
		// Image data URLs separated by "!"; a $CHART placeholder names its image by position in
		// this list, and $QUERYCHART always takes entry 0.
		String chartimgurl = paramMap.get("chartimgurl");
		String[] imgURLArray = new String[0];
		if (!Tool.isNull(chartimgurl)) {
			imgURLArray = chartimgurl.split("!");
		}
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(templateFilePath);
			XSSFWorkbook templateWb = new XSSFWorkbook(fin);

			// At most 500 rows stay in memory; older rows are flushed to a temporary file.
			wb = new SXSSFWorkbook(500);
			createFont();
			fin.close();
			sheet = wb.createSheet();
			patri = sheet.createDrawingPatriarch();
			POIUtils.copySheet(wb, templateWb.getSheetAt(0), sheet, true);

			Row row = null;
			Cell cell = null;
			int tableStartCol = 0;
			// 主要是为了调整图表和表格的列宽用
			List<ReportExcelImage> imgList = new ArrayList<ReportExcelImage>();
			// getLastRowNum is read again on every pass, so rows added below by moveAfterCell are
			// scanned too.
			for (int i = 0; i <= sheet.getLastRowNum(); i++) {
				row = sheet.getRow(i);
				if (row != null) {
					for (int j = 0; j <= row.getLastCellNum(); j++) {
						cell = row.getCell(j);
						String cellValue = null;
						if (cell != null)
							cellValue = getValue(cell);
						// A missing or empty cell yields "" and is skipped; cellValue is null only
						// for a missing cell, so the checks below never see null.
						if (Tool.isNull(getValue(cell))) {
							continue;
						}
						int width = 0;
						int height = 0;
						if (cellValue.startsWith("$CHART")) {
							// The text between the braces must be "index,width,height". For
							// example, $CHART{0,8,15} at row 3, column 2 draws image 0 from row 3,
							// column 2 to row 18, column 10. A different count of numbers, or an
							// index past the image list, leaves the placeholder untouched.
							String wh = cellValue.substring(cellValue.indexOf("{") + 1, cellValue.indexOf("}"));
							String[] whArr = wh.split(",");
							if (whArr.length == 3) {
								int index = Integer.parseInt(whArr[0]);
								if (index < imgURLArray.length) {
									String imgURL = imgURLArray[index];
									width = Integer.parseInt(whArr[1]);
									height = Integer.parseInt(whArr[2]);
									// 先移动单元格
									moveAfterCell(i, j, height, 0);
									// 导出图表
									writeImage(imgURL, i, (short) j, height + i, (short) (width + j));
								}
							}
						} else if (cellValue.startsWith("$TABLE")) {
							// Height is the number of visible rows. Width is the cell count of the
							// first report row, counting cells that are not exported, and here it
							// only sets how far the scan skips.
							height = getTableHeight(reportTable);
							if (height > 0) {
								width = reportTable.getReportRows().get(0).getReportCells().size();

								// 先移动单元格
								moveAfterCell(i, j, height, 0);
								// 导出表格
								writTable(reportTable, i, j);
								// Only the column of the last $TABLE written is kept for
								// adjustTableWidth.
								tableStartCol = j;

							}
						} else if (cellValue.contains("$MAP")) {
							// Unlike the other placeholders, $MAP is found anywhere in the text,
							// but only the first {...} key is read. A missing or empty value
							// aborts the export.
							String cellExpression = cellValue.substring(cellValue.indexOf("{") + 1, cellValue.indexOf("}"));
							if (Tool.isNull(paramMap.get(cellExpression))) {
								throw new RuntimeException("必须为Excel模板" + templateFilePath + "的map表达式" + cellExpression + "赋值!!!");
							}
							// The key goes into the regex as it is, so regex characters in the key
							// are interpreted; the map value is inserted literally.
							cellValue = cellValue.replaceAll("\\$(MAP)" + "\\{" + cellExpression + "\\}", Matcher.quoteReplacement(paramMap.get(cellExpression).toString()));
							cell.setCellValue(cellValue);
							// Continuing skips the width step, so the rest of this row is scanned
							// normally.
							continue;
						} else if (cellValue.startsWith("$LIST")) {
							// $LIST{n} writes the n-th cell of every report row as a single
							// column; width stays 0.
							String listIndexStr = cellValue.substring(cellValue.indexOf("{") + 1, cellValue.indexOf("}"));
							int listIndex = Integer.parseInt(listIndexStr);
							writeList(reportTable, i, j, listIndex);
						} else if (cellValue.equals("$QUERYCHART") && imgURLArray.length > 0) {
							// This always uses the first image. With no chartimgurl the
							// placeholder is left as it is.
							String imgURL = imgURLArray[0];
							// 查询导出表格和图表
							width = getTableWidth(reportTable);
							// The chart gets a fixed 12 rows and as many columns as getTableWidth
							// counts; cells to its right are shifted first.
							height = 12;
							// 先移动单元格
							moveAfterCell(i, j, height, width);
							// 导出图表
							ReportExcelImage excelImage = writeImage(imgURL, i, (short) j, height + i, (short) (width + j));
							if (excelImage != null) {
								// Only $QUERYCHART images are collected; adjustTableWidth uses
								// them to size the columns.
								imgList.add(excelImage);
							}
						} else if (cellValue.equals("$QUERYTABLE")) {
							height = getTableHeight(reportTable);
							width = getTableWidth(reportTable);
							// 先移动单元格
							moveAfterCell(i, j, height, width);
							// 导出表格
							writTable(reportTable, i, j);
						}
						// Adding width - 1, plus the loop's own increment, moves the scan past the
						// written area. For example, width 8 at column 2 resumes at column 10.
						if (width > 0)
							j = j + width - 1;
					}
					System.out.println("IIIIIIIIIII=" + i + ":" + sheet.getLastRowNum());
				}
			}
			// 调整表格的所在列的列宽
			POIUtils.adjustTableWidth(imgList, reportTable, tableStartCol, sheet);
		} catch (Exception ex) {
			// Errors are printed and passed on, so exportWithTemplate writes no partial workbook.
			ex.printStackTrace();
			if (wb instanceof SXSSFWorkbook) {
				((SXSSFWorkbook) wb).dispose();
			}
			wb = null;
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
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
	 * 设置字体
	 */
	private void createFont() {
		// When no workbook exists yet, one is created first, so the fonts belong to the workbook
		// that uses them.
		if (wb == null) {
			wb = new SXSSFWorkbook(500);
			createFont();
		}
		// 设置字体
		font13Bold = wb.createFont();
		((Font) font13Bold).setFontName(font);
		((Font) font13Bold).setFontHeightInPoints((short) 13);
		((Font) font13Bold).setBoldweight(Font.BOLDWEIGHT_BOLD);

		// 设置字体
		font11 = wb.createFont();
		((Font) font11).setFontName(font);
		((Font) font11).setFontHeightInPoints((short) 11);

		// 设置字体
		font9 = wb.createFont();
		((Font) font9).setFontName(font);
		((Font) font9).setFontHeightInPoints((short) 9);
	}

	/**
	 * rowindex indexes the cells within each report row; a row with fewer cells throws
	 * IndexOutOfBoundsException. The cells are trimmed on the clone, not on reportTable.
	 */
	private void writeList(ReportTable reportTable, int rowNum, int colNum, int rowindex) throws Exception {
		// 每行只保留指定索引的单元格
		ReportTable table = (ReportTable) reportTable.clone();
		ArrayList<ReportRow> reportRows = table.getReportRows();
		for (int i = 0; i < reportRows.size(); i++) {
			ReportRow reportRow = reportRows.get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			ReportCell cell = reportCells.get(rowindex);
			reportCells.clear();
			reportCells.add(cell);
		}
		moveAfterCell(rowNum, colNum, getTableHeight(table), 0);
		writTable(table, rowNum, colNum);
	}

	private void writTable(ReportTable reportTable, int rowNum, int colNum) throws Exception {
		ArrayList<ReportRow> reportRows = reportTable.getReportRows();

		int realindex = 0;// 跳过隐藏行后的真实行索引
		// Hidden rows take no sheet row: realindex advances only for visible rows, so the output
		// stays contiguous.
		for (int i = 0; i < reportRows.size(); i++) {
			ReportRow reportRow = reportRows.get(i);
			if (reportRow.isHidden()) {
				continue;
			}
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			// Counts the exported cells written so far in this row. Cells that are not exported
			// take no column, and each exported cell takes exactly one column, whatever its
			// colspan.
			int oldcols = 0;
			for (int j = 0; j < reportCells.size(); j++) {
				ReportCell reportCell = reportCells.get(j);
				// Widths come only from row 0, and only if it is visible. For example, "100px"
				// gives 3200 units, which is 12.5 characters at 1/256 character per unit. Only
				// exported cells set a width, on the sheet column they are written to.
				if (i == 0 && reportCell.isIsexport() && !Tool.isNull(reportCell.getWidth()) && reportCell.getWidth().endsWith("px")) {
					String width = reportCell.getWidth().substring(0, reportCell.getWidth().length() - 2);
					if (Tool.isInt(width)) {
						sheet.setColumnWidth(oldcols + colNum, Integer.parseInt(width) * 32);
					}
				}
				if (reportCell.isIsexport()) {
					// excel的行
					Row row = sheet.getRow(realindex + rowNum);
					if (null == row) {
						row = sheet.createRow(realindex + rowNum);
					}
					// excel的列
					Cell cell = row.getCell(oldcols + colNum);
					if (null == cell) {
						cell = row.createCell(oldcols + colNum);
					}
					cell.setCellStyle(getTDExcelStyle(reportCell, font11));
					
					// Cells showing "操作" keep their style and border but get no value.
					if (!"操作".equals(reportCell.getShowvalue())) {
						setShowValue(reportCell);
						// Numeric text such as "12.5" becomes a number cell, so Excel can
						// calculate with it; anything else is written as text.
						if (Tool.isDouble(reportCell.getShowvalue())) {
							cell.setCellValue(Double.parseDouble(reportCell.getShowvalue()));
						} else {
							cell.setCellValue(new XSSFRichTextString(reportCell.getShowvalue()));
						}
					}
					// 下面设置合并单元格
					int startRow = rowNum + realindex;
					int startCol = colNum + oldcols;
					// For example, colspan 3 and rowspan 2 at row 5, column 1 merges rows 5 to 6
					// and columns 1 to 3; rowspan 0 or 1 merges one row.
					if (reportCell.getColspan() > 1) {
						sheet.addMergedRegion(new CellRangeAddress(startRow, startRow + Math.max(reportCell.getRowspan(), 1) - 1, (short) startCol, (short) (startCol + reportCell.getColspan() - 1)));
					} else if (reportCell.getRowspan() > 1) {
						sheet.addMergedRegion(new CellRangeAddress(startRow, startRow + reportCell.getRowspan() - 1, (short) startCol, (short) startCol));
					}
					oldcols++;
				}
			}
			realindex++;
		}
	}

	/**
	 * Styles are cached by background color, alignment and text color joined as strings, with null
	 * giving "null". The font argument is not part of the key, so it is used only when a style is
	 * first built.
	 */
	public CellStyle getTDExcelStyle(ReportCell reportCell, Font font) {
		CellStyle cellStyle = null;
		String mapKey = String.valueOf(reportCell.getBgcolor()) + String.valueOf(reportCell.getAlign()) + String.valueOf(reportCell.getSpancolor());
		if (styleMap != null && styleMap.size() > 0 && styleMap.get(mapKey) != null) {
			cellStyle = styleMap.get(mapKey);
		} else {
			cellStyle = wb.createCellStyle();
			String align = reportCell.getAlign();
			// Alignment is matched ignoring case; a missing or unknown value gives left alignment.
			if ("center".equalsIgnoreCase(align)) {
				cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
			} else if ("left".equalsIgnoreCase(align)) {
				cellStyle.setAlignment(CellStyle.ALIGN_LEFT);
			} else if ("right".equalsIgnoreCase(align)) {
				cellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			} else {
				cellStyle.setAlignment(CellStyle.ALIGN_LEFT);// 默认左对齐
			}
			cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER); // 上下居中
			cellStyle.setBorderBottom(CellStyle.BORDER_THIN); // 下边框
			cellStyle.setBorderLeft(CellStyle.BORDER_THIN);// 左边框
			cellStyle.setBorderRight(CellStyle.BORDER_THIN);// 右边框
			cellStyle.setBorderTop(CellStyle.BORDER_THIN);// 上边框
			// With a text color a new font is created that sets only the color, so it does not get
			// the 宋体 name or the sizes set in createFont.
			if (!Tool.isNull(reportCell.getSpancolor())) {
				byte[] colorBytes = colorToRGB(reportCell.getSpancolor());
				Font fontwb = wb.createFont();
				XSSFFont xssfFont = (XSSFFont) fontwb;
				XSSFColor color = new XSSFColor(colorBytes);
				xssfFont.setColor(color);
				cellStyle.setFont(fontwb);
			} else {
				cellStyle.setFont(font);
			}
			// A background color becomes a solid fill of that RGB value.
			if (!Tool.isNull(reportCell.getBgcolor())) {
				byte[] colorBytes = colorToRGB(reportCell.getBgcolor());
				XSSFColor color = new XSSFColor(colorBytes);
				XSSFCellStyle xssfCellStyle = (XSSFCellStyle) cellStyle;
				xssfCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
				xssfCellStyle.setFillForegroundColor(color);
			}
			styleMap.put(mapKey, cellStyle);
		}

		return cellStyle;
	}

	/**
	 * Numbers come back as Java doubles, for example "3.0". Formulas are read by their cached
	 * result type, error values give "", and every other type is read through getStringCellValue.
	 */
	private String getValue(Cell cell) {
		if (cell == null) {
			return "";
		}
		// A formula cell is read by the type of its cached result.
		int cellType = cell.getCellType();
		if (cellType == Cell.CELL_TYPE_FORMULA) {
			cellType = cell.getCachedFormulaResultType();
		}
		if (cellType == Cell.CELL_TYPE_BOOLEAN) {
			return String.valueOf(cell.getBooleanCellValue());
		} else if (cellType == Cell.CELL_TYPE_NUMERIC) {
			return String.valueOf(cell.getNumericCellValue());
		} else if (cellType == Cell.CELL_TYPE_ERROR) {
			return "";
		} else {
			return String.valueOf(cell.getStringCellValue());
		}
	}

	/**
	 * 移动单元格
	 * 
	 * @param rowNum
	 *            当前行
	 * @param colNum
	 *            当前列
	 * @param height
	 *            高度
	 * @param width
	 *            宽度
	 * @throws Exception
	 */
	private void moveAfterCell(int rowNum, int colNum, int height, int width) throws Exception {
		// With width > 0, cells right of colNum in rowNum and every row below are shifted right by
		// width - 1. With height > 0, cells in columns colNum to colNum + width - 1 below rowNum
		// move down.
		Row row = null;
		Cell cell = null;
		if (width > 0) {// 移动列
			int lastnumber = sheet.getLastRowNum();
			for (int i = rowNum; i <= lastnumber; i++) {
				row = sheet.getRow(i);
				if (null == row) {
					row = sheet.createRow(i);
				}
				int lastCellNum = row.getLastCellNum();
				// Runs right to left from getLastCellNum, which is one past the last cell. Each
				// value lands in a column already handled, so it is never moved twice. Values move
				// as text without style; for example, width 5 sends column 7 to column 11.
				for (int j = lastCellNum; j > colNum; j--) {
					cell = row.getCell(j);
					if (null == cell) {
						cell = row.createCell(j);
					}
					if (Tool.isNull(getValue(cell))) {
						continue;
					}
					String cellValue = getValue(cell);
					cell.setCellValue("");
					cell = row.createCell(j + width - 1);
					cell.setCellValue(cellValue);
				}
			}
		}
		// Moves run from the last row upward, so a copied cell is not read again. With height 12,
		// row 20 goes to row 31. With width 0 the column loop is empty and no cell moves down.
		if (height > 0 && rowNum < sheet.getLastRowNum()) {// 移动行
			int lastnumber = sheet.getLastRowNum();
			for (int i = lastnumber; i > rowNum; i--) {
				row = sheet.getRow(i);
				if (null == row) {
					row = sheet.createRow(i);
				}
				for (int j = colNum; j < colNum + width; j++) {
					cell = row.getCell(j);
					if (null == cell) {
						cell = row.createCell(j);
					}
					if (Tool.isNull(getValue(cell))) {
						continue;
					}
					Row afterrow = sheet.getRow(i + height - 1);
					if (null == afterrow) {
						afterrow = sheet.createRow(i + height - 1);
					}
					Cell aftercell = afterrow.createCell(j);
					POIUtils.copyCell(wb, cell, aftercell, true);
					// Creating the cell again leaves an empty cell where the source was.
					cell = row.createCell(j);

				}
			}
		}
	}

	private ReportExcelImage writeImage(String imgURL, int row1, short col1, int row2, short col2) throws Exception {
		try {
			String[] url = imgURL.split(",");
			// imgURL must hold a comma, as in a base64 data URL; only the text after the first
			// comma is decoded.
			String u = url[1];
			byte[] buffer = BASE64DecoderStream.decode(u.getBytes());
			// A timestamp plus a random UUID gives each temporary file its own name; the finally
			// block deletes it.
			String fileStr = Path.UPLOAD_FILES + File.separator + String.valueOf(System.currentTimeMillis()) + "_" + UUID.randomUUID().toString() + ".png";
			File file = new File(fileStr);
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(buffer);
					out.flush();
				} finally {
					out.close();
				}

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				BufferedImage bufferImg = ImageIO.read(file);
				// Whatever format was decoded, the picture is re-encoded as PNG before it is
				// embedded.
				ImageIO.write(bufferImg, "PNG", outStream);

				ClientAnchor anchor = new XSSFClientAnchor(5, 5, 5, 5, col1, row1, col2, row2);
				Picture createPicture = patri.createPicture(anchor, wb.addPicture(outStream.toByteArray(), SXSSFWorkbook.PICTURE_TYPE_PNG));
				// The pixel size is stored with the anchor cells so adjustTableWidth can fit the
				// columns to the picture.
				ReportExcelImage excelImage = ReportExcelImage.Builder().setRow1(row1).setRow2(row2).setCol1(col1).setCol2(col2).setImgWidth(bufferImg.getWidth()).setImgHeight(bufferImg.getHeight()).setPicture(createPicture);
				return excelImage;
			} finally {
				file.delete();
			}
		} catch (Exception e) {
			// Any failure, such as text without a comma or unreadable image data, is printed and
			// null is returned, so the export continues without that picture.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取表格的导出行数
	 * 
	 * @param reportTable
	 * @return
	 */
	private int getTableHeight(ReportTable reportTable) {
		// Counts visible rows, which is how many sheet rows writTable fills.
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
	 * 获取表格的实际列数
	 */
	private int getTableWidth(ReportTable reportTable) {
		// 通过表头列表中的单元格个数来确定有几列
		ArrayList<ReportRow> reportRows = reportTable.getReportRows();
		int oldcols = 0;
		// Only leading visible title rows count, and the count restarts on each one, so the last
		// of them decides. Two title rows with 5 and 3 exported cells give 3; if the first visible
		// row is not a title, the result is 0.
		for (int i = 0; i < reportRows.size(); i++) {
			ReportRow reportRow = reportRows.get(i);
			ArrayList<ReportCell> reportCells = reportRow.getReportCells();
			if (reportRow.isHidden()) {
				continue;
			}
			if (!reportRow.isTitle()) {
				break;
			}
			oldcols = 0;
			for (int j = 0; j < reportCells.size(); j++) {
				if (reportCells.get(j).isIsexport()) {
					oldcols++;
				}
			}
		}
		return oldcols;
	}

	/**
	 * 设置单元格显示值
	 * 
	 * @param reportCell
	 */
	private void setShowValue(ReportCell reportCell) {
		// Non-null show names replace the show value, joined by single spaces, so ["a", "b"] gives
		// "a b". The cell itself is changed, so later writes of the same table see the new value.
		if (reportCell.getShownames() != null) {
			List<String> names = reportCell.getShownames();
			for (int k = 0; k < names.size(); k++) {
				if (k == 0) {
					reportCell.setShowvalue(names.get(k));
				} else {
					reportCell.setShowvalue(reportCell.getShowvalue() + " " + names.get(k));
				}
			}
		}
		// Values starting with a div or table tag are replaced by the real value; the show value
		// must be non-null here.
		if (reportCell.getShowvalue().startsWith("<div") || reportCell.getShowvalue().startsWith("<table")) {
			reportCell.setShowvalue(reportCell.getRealvalue());
		}
	}

	/**
	 * 颜色转成rgb
	 * 
	 * @param color
	 * @return
	 */
	public static byte[] colorToRGB(String color) {
		// "#1a2b3c" gives the bytes 0x1a, 0x2b and 0x3c, and values above 0x7f become negative, so
		// "ff" is -1. Other forms, such as "#abc", return null.
		if (color.startsWith("#") && color.length() == 7) {
			byte[] rgb = new byte[3];
			String rStr = color.substring(1, 3);
			String gStr = color.substring(3, 5);
			String bStr = color.substring(5, 7);
			rgb[0] = (byte) (0xff & Integer.parseInt(rStr, 16));
			rgb[1] = (byte) (0xff & Integer.parseInt(gStr, 16));
			rgb[2] = (byte) (0xff & Integer.parseInt(bStr, 16));
			return rgb;
		}
		return null;
	}

}
