/*
 * Builds an .xlsx workbook from a ReportTable and writes it to an HTTP response.
 * insertTableToExcel creates the workbook, sheet and default font on its first call and reuses
 * them on later calls, appending rows at startRow, so several tables can be written one below
 * another in a single sheet. export writes wb, so it needs at least one earlier insert.
 * getTDExcelStyle builds cell styles and caches them in styleMap by colour and alignment, so each
 * combination gets one style object. Hidden rows are skipped, and cells not marked for export take
 * no column.
 */
package ths.jdp.report.fixedreport.service.excel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ths.jdp.custom.util.Tool;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * <p>Title:将表格生成EXCEL（2007版本，xlsx）</p>
 *
 */
public class ReportExcelFor2007
{
	/**
	 * Stays null until the first insertTableToExcel call, so calling export on a fresh instance
	 * throws NullPointerException.
	 */
	private XSSFWorkbook wb = null;

	private XSSFSheet sheet = null;

	/**
	 * The next sheet row to write. It grows by one for each visible row and is never reset, so a
	 * second table starts below the first.
	 */
	private int startRow = 0;

	/**
	 * Stays 0 in this class. Every sheet column index is offset by it.
	 */
	private int startCol = 0;

	private XSSFFont font11 = null; //字体大小：11

	/**
	 * The font name that createFont applies to font11.
	 */
	private String font = "宋体";

	/**
	 * 导出excel的cell的style
	 */
	private HashMap<String, XSSFCellStyle> styleMap = new HashMap<String, XSSFCellStyle>();

	/**
	 * 生成EXCEL
	 *
	 * @param reportTable
	 *            要导出的表格
	 */
	public void insertTableToExcel(ReportTable reportTable)
	{
		try
		{
			// The .xlsx row limit per sheet. As in ReportExcel, the bound counts source rows,
			// hidden ones included.
			int sheetRownum = SpreadsheetVersion.EXCEL2007.getMaxRows(); // 每个sheet的行数
			// On the first call this title becomes the sheet name. Later calls still compute it,
			// but they write into the sheet created earlier.
			String tableMainTitle = ReportExcel.replaceSign(reportTable
					.getTableMainTitle());
			ArrayList<ReportRow> reportRows = reportTable.getReportRows();
			// 如果没有,创建wb
			if (wb == null)
			{
				wb = new XSSFWorkbook();
				//生成文件按顶部sheet生成
				sheet = wb.createSheet(tableMainTitle);
				// 默认列宽
				sheet.setDefaultColumnWidth(40);
				//3.1创建单元格样式
				createFont();//声明字体
			}
			// Both start at -1, which no column counter value equals, so no column is left blank
			// until a header cell reading 操作 or 附件 is met. Example: the header cells A, 操作, B set
			// actColIndex to 1. In every later row the second exported cell is then not written,
			// but it still counts as a column.
			int actColIndex = -1;
			int filColIndex = -1;
			// main_loop0:生成行
			for (int i = 0; i < reportRows.size() && i < sheetRownum; i++)
			{
				ReportRow reportRow = reportRows.get(i);
				//生成单行内容
				ArrayList<ReportCell> reportCells = reportRow.getReportCells();
				// A hidden row still uses up one step of i, and so one step of the sheetRownum
				// bound, but it does not advance startRow.
				if (!reportRow.isHidden())
				{ // 行不是隐藏行,创建这行
					// The row is created at startRow, not at i, so hidden rows leave no gap in the
					// sheet.
					XSSFRow row = sheet.createRow(this.startRow);
					// Counts only exported cells. A cell advances it by one whatever its colspan,
					// so cells are placed in the order they appear in the row's cell list.
					int oldcols = 0;
					// main_loop1:每行生成列
					for (int j = 0; j < reportCells.size(); j++)
					{
						ReportCell reportCell = reportCells.get(j);
						//设置列的宽度
						if (i == 0 && reportCell.isIsexport())
						{
							if (!Tool.isNull(reportCell.getWidth())
									&& reportCell.getWidth().endsWith("px"))
							{
								// Drops the trailing "px". For example "120px" gives "120", and
								// the column width becomes 120 * 32 = 3840.
								String width = reportCell.getWidth().substring(0,
										reportCell.getWidth().length() - 2);
								// A width that is not an integer, such as "12.5px", keeps the
								// default width of 40 set when the sheet was created.
								if (Tool.isInt(width))
								{
									// Same px conversion as ReportExcel: 32 units per pixel,
									// first row only, on the sheet column the cell is written to.
									sheet.setColumnWidth(startCol + oldcols, Integer
											.parseInt(width) * 32);
								}
							}
						}
						if (reportCell.isIsexport())
						{
							if ("操作".equals(reportCell.getShowvalue()))
							{
								// As in ReportExcel, the action and attachment positions are kept
								// for the following rows.
								actColIndex = oldcols;
							}
							if ("附件".equals(reportCell.getShowvalue()))
							{
								filColIndex = oldcols;
							}
							// 操作列和附件列不写内容,但仍占用列位置和合并区域
							if (!"操作".equals(reportCell.getShowvalue())
									&& !"附件".equals(reportCell.getShowvalue())&&filColIndex != oldcols&&actColIndex != oldcols)
							{
								// A cell object is created only for positions that are written.
								// The skipped action and attachment positions get no cell, and so
								// no style or border.
								XSSFCell cell = row.createCell(startCol + oldcols);
								cell.setCellStyle(getTDExcelStyle(reportCell, font11));
								// The names are joined with single spaces and stored back into the
								// ReportCell, so the input table is changed. Example: the names
								// ["Q1", "Sales"] give "Q1 Sales".
								if (Tool.isNull(reportCell.getShowvalue())
										&& reportCell.getShownames() != null)
								{
									// matrix 可能会显示 表头的name属性
									List<String> names = reportCell.getShownames();
									for (int k = 0; k < names.size(); k++)
									{
										if (k == 0)
										{
											reportCell.setShowvalue(names.get(k));
										}
										else
										{
											reportCell.setShowvalue(reportCell
													.getShowvalue()
													+ " " + names.get(k));
										}
									}
								}
								// Numeric text is still written as a string cell, as in ReportExcel.
								if (Tool.isDouble(reportCell.getShowvalue()))
								{
									cell.setCellValue(reportCell.getShowvalue() + "");
								}
								else
								{
									cell.setCellValue(new XSSFRichTextString(
											reportCell.getShowvalue()));
								}
							}
							// Example: at startRow 5 and sheet column 1, rowspan 2 and colspan 3
							// merge rows 5 to 6 and columns 1 to 3.
							if (reportCell.getColspan() > 1
									&& reportCell.getRowspan() > 1)
							{
								sheet.addMergedRegion(new CellRangeAddress(
										this.startRow, this.startRow
												+ reportCell.getRowspan() - 1,
										startCol + oldcols,
										startCol + oldcols
												+ reportCell.getColspan() - 1));
							}
							else if (reportCell.getColspan() > 1)
							{
								sheet.addMergedRegion(new CellRangeAddress(
										this.startRow, this.startRow,
										startCol + oldcols,
										startCol + oldcols
												+ reportCell.getColspan() - 1));
							}
							else if (reportCell.getRowspan() > 1)
							{
								sheet.addMergedRegion(new CellRangeAddress(
										this.startRow, this.startRow
												+ reportCell.getRowspan() - 1,
										startCol + oldcols,
										startCol + oldcols));
							}
							oldcols++;
						}
					}
					// Advanced only for visible rows, which keeps rows contiguous across hidden
					// source rows and across repeated calls.
					this.startRow++;
				}
			}
		}
		catch (Exception e)
		{
			// A failed build is reported to the caller instead of exporting partial rows.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 输出文件
	 *
	 */
	public void export(String fileName ,HttpServletResponse response) throws IOException
	{
		// GBK bytes through ISO-8859-1, as in ReportExcel.
		String encodedfileName = new String(fileName.getBytes("GBK"),
				"ISO-8859-1");
		// ".xlsx" is added to the name, and the name is quoted so that spaces stay part of it.
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ encodedfileName + ".xlsx\"");
		response.setContentType("application/vnd.ms-excel;charset=UTF-8");
		// Writes every row inserted so far. The stream is not closed here.
		wb.write(response.getOutputStream());
	}

	/**
	 * 创建导出用的字体
	 *
	 */
	private void createFont()
	{
		// Runs once per workbook, from the first insert. Styles use font11 when a cell has no
		// spancolor.
		font11 = wb.createFont();
		font11.setFontName(font);
		font11.setFontHeightInPoints((short) 11);
	}

	private XSSFCellStyle getTDExcelStyle(ReportCell reportCell,
			XSSFFont font)
	{
		XSSFCellStyle cellStyle = null;
		// Cached by bgcolor+align+spancolor as in ReportExcel; on a hit the font argument has no
		// effect.
		String mapKey = String.valueOf(reportCell.getBgcolor())
				+ String.valueOf(reportCell.getAlign())
				+ String.valueOf(reportCell.getSpancolor());
		// The key joins the three values with String.valueOf, so a null becomes the text "null".
		// Example: bgcolor "#FF0000", align "center" and spancolor null give "#FF0000centernull".
		if (styleMap.get(mapKey) != null)
		{
			//已有相同样式则直接复用
			cellStyle = styleMap.get(mapKey);
		}
		else
		{
			cellStyle = wb.createCellStyle();
			//设置居中样式
			String align = reportCell.getAlign();
			// The match ignores case. Any other value, including null, falls through to left
			// alignment.
			if ("center".equalsIgnoreCase(align))
			{//居中
				cellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			}
			else if ("left".equalsIgnoreCase(align))
			{//居左
				cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			}
			else if ("right".equalsIgnoreCase(align))
			{//居右
				cellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			}
			else
			{//默认居左 要与matrix中保持一致 默认居左
				cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			}
			//设置纵向居中样式
			cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
			//设置边框 统一加
			cellStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			// Every new style gets thin borders on all four sides, whatever the cell's colours.
			cellStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			//字体样式
			//只用htmlCell的spancolr
			if (!Tool.isNull(reportCell.getSpancolor()))
			{
				// xlsx takes the RGB colour directly, so no palette slot is needed.
				byte[] rgb = ReportExcel.colorToRGB(reportCell.getSpancolor());
				// A new font is made for each style key that has a spancolor. Only its colour is
				// set, so it does not take the font name given to font11.
				XSSFFont fontwb = wb.createFont();
				fontwb.setColor(new XSSFColor(rgb));
				cellStyle.setFont(fontwb);
			}
			else
			{
				//如果没有就用传入的字体
				cellStyle.setFont(font);
			}
			//设置背景样式
			if (!Tool.isNull(reportCell.getBgcolor()))
			{
				byte[] rgb = ReportExcel.colorToRGB(reportCell.getBgcolor());
				// A solid pattern is needed, or the foreground colour set next would not show as a
				// fill.
				cellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
				cellStyle.setFillForegroundColor(new XSSFColor(rgb));
			}
			// Cached only after the style is fully set, so a cache hit returns a finished style.
			styleMap.put(mapKey, cellStyle);
		}
		return cellStyle;
	}

}
