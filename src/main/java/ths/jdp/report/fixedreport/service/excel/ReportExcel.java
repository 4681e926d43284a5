/*
 * Turns a ReportTable of rows and cells into an Excel workbook and streams it to an HTTP response,
 * in one of two ways. In the first, insertTableToExcel builds an .xls workbook held in the
 * instance, taking cached cell styles from getTDExcelStyle, and export then writes it out; the
 * calls must come in that order, and one instance serves one workbook. In the second,
 * exportWithTemplate checks that a named template lies inside the template directory, and
 * fillExcelSheet fills that template's first sheet from $MAP{key} parameters and $LIST{n} row
 * markers. replaceSign, colorToRGB and getValue help with sheet names, hex colours and cell text.
 */
package ths.jdp.report.fixedreport.service.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

import ths.jdp.custom.util.Tool;
import ths.jdp.custom.util.res.Path;
import ths.jdp.report.common.util.ColorIncreaseUtil;
import ths.jdp.report.fixedreport.bean.ReportCell;
import ths.jdp.report.fixedreport.bean.ReportRow;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * <p>Title:将表格生成EXCEL</p>
 *
 */
public class ReportExcel
{
	private static final Log log = LogFactory.getLog(ReportExcel.class);

	/**
	 * Created on the first insertTableToExcel call and then kept, so export works only after at
	 * least one insert.
	 */
	private HSSFWorkbook wb = null;

	private HSSFSheet sheet = null;

	/**
	 * Next sheet row to write; it is not reset between calls, so a second table inserted into the
	 * same instance goes below the first.
	 */
	private int startRow = 0;

	/**
	 * Column offset added to every written column and merge range; nothing in the shown code
	 * changes it from 0.
	 */
	private int startCol = 0;

	private HSSFFont font13Bold = null; //字体大小：13，加粗

	private HSSFFont font11 = null; //字体大小：11

	private HSSFFont font9 = null; //字体大小：9

	public HashMap<String, HSSFCellStyle> styMap = new HashMap<String, HSSFCellStyle>();

	public HashMap<String, HSSFFont> fontMap = new HashMap<String, HSSFFont>();

	private HSSFPatriarch patriarch;

	private ArrayList<HSSFPatriarch> hssfPatriarch = new ArrayList<HSSFPatriarch>();

	private String font = "宋体";
	
	/**
	 * 导出excel的cell的style
	 */
	private HashMap<String,HSSFCellStyle> styleMap = new HashMap<String,HSSFCellStyle>();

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
			// Runs before any style is built, because getTDExcelStyle takes custom palette slots
			// from ColorIncreaseUtil for every new colour.
			ColorIncreaseUtil.beginColorIndex();
			// 65536 is the row limit of an .xls sheet; the loop counts input rows, hidden ones
			// included, against it.
			int sheetRownum = 65536; // 每个sheet的行数
			String tableMainTitle = replaceSign(reportTable
					.getTableMainTitle());
			reportTable.getTableSecondTitle();
			ArrayList<ReportRow> reportRows = reportTable.getReportRows();
			// 如果没有,创建wb
			if (wb == null)
			{
				wb = new HSSFWorkbook();
				//生成文件按顶部sheet生成
				sheet = wb.createSheet(tableMainTitle);
				// 默认列宽
				sheet.setDefaultColumnWidth(40);
				patriarch = sheet.createDrawingPatriarch();
				//3.1创建单元格样式
				createFont();//声明字体
			}
			// -1 means the column has not been seen; once a header cell reads 操作 or 附件, its
			// position is skipped in every later row, e.g. header cells 名称, 操作, 日期 set actColIndex
			// to 1.
			int actColIndex = -1;
			int filColIndex = -1;
			// main_loop0:生成行
			for (int i = 0; i < reportRows.size() && i < sheetRownum; i++)
			{
				ReportRow reportRow = reportRows.get(i);
				//生成单行内容
				ArrayList<ReportCell> reportCells = reportRow.getReportCells();
				if (!reportRow.isHidden())
				{ // 行不是隐藏行,创建这行
					// Only visible rows take a sheet row, so hidden rows leave no blank lines.
					HSSFRow row = sheet.createRow(this.startRow);
					// Counts only exported cells, so a cell with isexport false leaves no empty
					// column behind.
					int oldcols = 0;
					// main_loop1:每行生成列
					for (int j = 0; j < reportCells.size(); j++)
					{
						ReportCell reportCell = reportCells.get(j);
						//设置列的宽度
						if (i == 0 && reportCell.isIsexport())
						{
							// Only a width such as "120px" is used; widths in other units or
							// non-integer values leave the default width of 40 characters.
							if (!Tool.isNull(reportCell.getWidth())
									&& reportCell.getWidth().endsWith("px"))
							{
								String width = reportCell.getWidth().substring(0,
										reportCell.getWidth().length() - 2);
								if (Tool.isInt(width))
								{
									// POI widths are in 1/256 of a character, and one pixel is
									// taken as 32 units, so "120px" becomes 3840. Only the first
									// row sets widths, on the sheet column the cell is written to.
									sheet.setColumnWidth(startCol + oldcols, Integer
											.parseInt(width) * 32);
								}
							}
						}
						if (reportCell.isIsexport())
						{
							if ("操作".equals(reportCell.getShowvalue()))
							{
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
								HSSFCell cell = row.createCell((short) (startCol + oldcols));
								cell.setCellStyle(getTDExcelStyle(reportCell, font11));
								// Joins the header names with single spaces and stores them back
								// on the ReportCell, e.g. names A and B give "A B"; the caller's
								// cell is changed.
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
								// Both branches pass text, so a numeric value such as "12.5" is
								// still stored as a string cell.
								if (Tool.isDouble(reportCell.getShowvalue()))
								{	
									cell.setCellValue(reportCell.getShowvalue() + "");
								}
								else
								{
									cell.setCellValue(new HSSFRichTextString(
											reportCell.getShowvalue()));
								}
							}
							// The merge spans from the current cell rightward and downward, e.g.
							// rowspan 2 and colspan 3 at row 4, column 1 merge rows 4 to 5 and
							// columns 1 to 3; cells with both spans at 1 add no region.
							if (reportCell.getColspan() > 1
									&& reportCell.getRowspan() > 1)
							{

								sheet.addMergedRegion(new CellRangeAddress(
										this.startRow, this.startRow
												+ reportCell.getRowspan() - 1,
										(short) (startCol + oldcols),
										(short) (startCol + oldcols
												+ reportCell.getColspan() - 1)));

							}
							else if (reportCell.getColspan() > 1)
							{

								sheet.addMergedRegion(new CellRangeAddress(
										this.startRow, this.startRow,
										(short) (startCol + oldcols),
										(short) (startCol + oldcols
												+ reportCell.getColspan() - 1)));

							}
							else if (reportCell.getRowspan() > 1)
							{

								sheet.addMergedRegion(new CellRangeAddress(
										this.startRow, this.startRow
												+ reportCell.getRowspan() - 1,
										(short) (startCol + oldcols),
										(short) (startCol + oldcols)));

							}
							oldcols++;
						}
					}
					// Advances only after a visible row is written, keeping startRow equal to the
					// next free row.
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
		// The file name's GBK bytes are read back as ISO-8859-1 so that each byte goes into the
		// header unchanged.
		String encodedfileName = new String(fileName.getBytes("GBK"),
				"ISO-8859-1");
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ encodedfileName + ".xls\"");
		response.setContentType("application/vnd.ms-excel;charset=UTF-8");
		wb.write(response.getOutputStream());
	}

	/**
	 * 创建导出用的字体
	 *
	 */
	private void createFont()
	{
		// Fonts belong to a workbook, so one is created here if none exists before any font is
		// built.
		if (wb == null)
		{
			wb = new HSSFWorkbook();
			this.createFont();
		}
		font13Bold = wb.createFont();
		font13Bold.setFontName(font);
		font13Bold.setFontHeightInPoints((short) 13);
		font13Bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font11 = wb.createFont();
		font11.setFontName(font);
		font11.setFontHeightInPoints((short) 11);
		font9 = wb.createFont();
		font9.setFontName(font);
		font9.setFontHeightInPoints((short) 9);
	}

	/**
	 * Styles are cached by background colour, alignment and text colour joined as strings, with
	 * null values becoming "null"; the font argument is not in the key, so a cached style keeps
	 * the font it was first built with.
	 */
	public HSSFCellStyle getTDExcelStyle(ReportCell reportCell,
			HSSFFont font)
	{
		HSSFCellStyle cellStyle = null;
		String mapKey = String.valueOf(reportCell.getBgcolor())
				+ String.valueOf(reportCell.getAlign())
				+ String.valueOf(reportCell.getSpancolor());
		if (styleMap != null && styleMap.size() > 0
				&& styleMap.get(mapKey) != null)
		{
			//已有相同样式则直接复用
			cellStyle = styleMap.get(mapKey);
		}
		else
		{
			cellStyle = wb.createCellStyle();
			//设置居中样式
			String align = reportCell.getAlign();
			// Alignment is matched case-insensitively; a null or unknown value falls back to left.
			if ("center".equalsIgnoreCase(align))
			{//居中
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			}
			else if ("left".equalsIgnoreCase(align))
			{//居左
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			}
			else if ("right".equalsIgnoreCase(align))
			{//居右
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			}
			else
			{//默认居左 要与matrix中保持一致 默认居左
				cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			}
			//设置纵向居中样式
			cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			//设置边框 统一加 
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			//字体样式
			//只用htmlCell的spancolr
			if (!Tool.isNull(reportCell.getSpancolor()) && colorToRGB(reportCell.getSpancolor()) != null)
			{
				byte[] rgb = colorToRGB(reportCell.getSpancolor());
				HSSFPalette customPalette = wb.getCustomPalette();
				short index = ColorIncreaseUtil.getColorIndexIncrease();
				// Each new colour takes the next slot from the counter; e.g. "#FF8000" writes
				// bytes 0xFF, 0x80, 0x00 to that slot.
				customPalette.setColorAtIndex(index, rgb[0], rgb[1], rgb[2]);
				HSSFFont fontwb = wb.createFont();
				fontwb.setColor(index);
				cellStyle.setFont(fontwb);
			}
			else
			{
				//如果没有就用传入的字体
				cellStyle.setFont(font);
			}
			//设置背景样式
			if (!Tool.isNull(reportCell.getBgcolor()) && colorToRGB(reportCell.getBgcolor()) != null)
			{
				byte[] rgb = colorToRGB(reportCell.getBgcolor());
				HSSFPalette customPalette = wb.getCustomPalette();
				short index = ColorIncreaseUtil.getColorIndexIncrease();

				customPalette.setColorAtIndex(index, rgb[0], rgb[1], rgb[2]);
				// A solid fill is needed for the foreground colour to show as the cell background.
				cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				cellStyle.setFillForegroundColor(index);
			}
			styleMap.put(mapKey, cellStyle);
		}
		return cellStyle;
	}

	/* 去掉":" "\\" "/" "?" "*" "[" "]" 这些特殊字符 */
	public static String replaceSign(String initString)
	{
		// These characters are not allowed in Excel sheet names; the input must not be null.
		String[] reg = { ":", "\\", "/", "?", "*", "[", "]" };
		for (int i = 0; i < reg.length; i++)
		{
			initString = initString.replace(reg[i], "");
		}
		// Cuts the text to 25 characters and cleans it again, e.g. "Q1/Q2:Sales" becomes
		// "Q1Q2Sales".
		if (initString.length() > 25)
		{
			initString = replaceSign(initString.substring(0, 25));
		}
		// An empty result becomes two spaces, so the sheet still gets a name.
		if (Tool.isNull(initString))
		{
			initString = "  ";
		}
		return initString;
	}

	public void exportWithTemplate(HttpServletResponse response,ReportTable reportTable,Map<String,String> paramMap)throws Exception
	{
		if(Tool.isNull(paramMap.get("exceltemplate"))){
			throw new RuntimeException("未定义模板文件");
		}
		String templateFileName = paramMap.get("exceltemplate");
		//-1.查看模板中是用的 .xls文件还是xlsx 文件.
		String fileType = templateFileName.lastIndexOf(".") < 0 ? ".xls" : templateFileName.substring(templateFileName.lastIndexOf("."));
		if(!".xls".equals(fileType)&&!".xlsx".equals(fileType)){
			fileType = ".xls";
		}
		String templateFilePath = Path.EXCEL_TEMPLATE_DIR+File.separator+templateFileName;
		
		// With no excelname parameter, the download is named with the current time in
		// milliseconds.
		String excelName = String.valueOf(System.currentTimeMillis());
		if(!Tool.isNull(paramMap.get("excelname"))){
			excelName = paramMap.get("excelname");
		}
		//2.获取excel 模板--->>填充excel 对象  生成excel对象
		if (!isInsideDir(new File(Path.EXCEL_TEMPLATE_DIR + File.separator), new File(templateFilePath)))
		{
			throw new RuntimeException("模板文件不存在！");
		}
		if (!new File(templateFilePath).exists())
		{
			throw new RuntimeException("模板文件不存在！");
		}
		// This local workbook is separate from the wb field used by insertTableToExcel and export.
		Workbook wb = fillExcelSheet(templateFilePath, reportTable, paramMap);
		String encodedfileName = new String(excelName.getBytes("GBK"),
				"ISO-8859-1");
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ encodedfileName + fileType + "\"");
		response.setContentType("application/vnd.ms-excel;charset=UTF-8");
		OutputStream out = response.getOutputStream();
		wb.write(out);
		out.flush();
		out.close();
		wb = null;
		System.out.println("数据导出成功.");
		
	}
	
	/**
	 * Fills the first sheet of the template and returns the workbook without writing it anywhere.
	 */
	public Workbook fillExcelSheet(String filePath,ReportTable reportTable,Map<String,String> paramMap){
		ArrayList<ReportRow> rows = reportTable.getReportRows();
		ArrayList<ReportRow> dataRows = new ArrayList<ReportRow>();
		//先排除表头和隐藏行
		for(int m=0;m<rows.size();m++){
			ReportRow reportRow = rows.get(m);
			if(!reportRow.isTitle()&&!reportRow.isHidden()){
				dataRows.add(reportRow);
			}
		}
		// Title and hidden rows are removed from the caller's table itself, so later use of
		// reportTable sees only the data rows.
		reportTable.setReportRows(dataRows);
		int writeRowNum = 0;
		ReportCell reportCell = null;
		System.out.println("读取Excel模板:" + filePath);
		FileInputStream fin = null;
		Workbook workbook = null;
		try
		{
			//建立Excel处理类对象workbook，并为之赋值
			fin = new FileInputStream(filePath);
			// WorkbookFactory reads both .xls and .xlsx templates.
			workbook = WorkbookFactory.create(fin);
			fin.close();
			// 获取文件中的Sheet
			Sheet sheet = workbook.getSheetAt(0); //取得第一页Sheet
			// 建立行，列，单元格对象
			Row row = null;
			Cell cell = null;
			for (int i = 0; i <= sheet.getLastRowNum(); i++)
			{
				row = sheet.getRow(i);
				// Becomes true at the first $LIST cell of a row; only cells from that point on are
				// collected as the row's template columns.
				boolean flag = false;
				// 模板行存放-------begin---------   
				List<Object> listExpression = new ArrayList<Object>();
				List<CellStyle> listCellStyle = new ArrayList<CellStyle>();
				List<Short> listRowHeightStyle = new ArrayList<Short>();
				// 模板行存放-------end---------
				if (row != null)
				{//取出表达式处理，存放实体列表数据中
					for (int j = 0; j < row.getLastCellNum(); j++)
					{//遍历单元格
						cell = row.getCell(j);
						if (cell != null)
						{
							// Empty cells after the $LIST marker are kept as blank columns with
							// their style, so column positions and borders carry over.
							if (Tool.isNull(getValue(cell)))// 将单元格中的表达式形式转换为实体对象的值
							{
								//单元格为空,且行已到模板行---单元格空的列数+=1
								if (flag)
								{
									listExpression.add("");
									listCellStyle.add(cell.getCellStyle());
									listRowHeightStyle.add(row.getHeight());
								}
							}
							else
							{//非空进入
								String cellValue = getValue(cell);
								//判断表达式：第四组()内的字符串就是遍历到的表达式
								Pattern pattern_ = Pattern.compile("\\$((LIST)|(MAP))\\{(\\w+)\\}");
								//匹配字符串,
								Matcher matcher_ = pattern_.matcher(cellValue);
								if (matcher_.find())
								{ //匹配到行的表达式出现 listmodel|mapmodel
									String fieldType = matcher_.group(1);//pattern中的分组1,即 (LIST)|(MAP) 一个字符串 list 或者 map
									String cellExpression = matcher_.group(4);//pattern中 分组4,即(\w+)即单元格的表达式
									if ("LIST".equals(fieldType))
									{// 识别到${LIST} 进入了
										writeRowNum = row.getRowNum();// 循环写入的起始行号
										listExpression.add(cellExpression);//单元格表达式
										listCellStyle.add(cell.getCellStyle());// 将该行的单元格样式装入listCellStyle中，供内容使用
										listRowHeightStyle.add(row.getHeight());//该行的高度装入listRowHeight
										flag = true;
									}
									else if ("MAP".equals(fieldType))
									{// 识别到${MAP}${PARAM}...
										// 从paramMap取出数据，并按表达式填入Excel相应单元中
										//取出单元格表达式中所保存的模型属性,
										//并将${模型属性} 替换成属性值.
										Matcher matcherMap = pattern_
												.matcher(cellValue);
										// Replaces every $MAP{key} in the cell with its parameter,
										// then scans again until none are left; a missing or empty
										// parameter stops the export with an exception.
										while (matcherMap.find())
										{
											cellExpression = matcherMap.group(4); //单元格表达式(\w+)
											if(Tool.isNull(paramMap.get(cellExpression))){
												throw new RuntimeException("必须为Excel模板"+filePath+"的map表达式"+cellExpression+"赋值!!!");
											}
											// quoteReplacement keeps $ or \ in parameter values
											// from being read as group references.
											cellValue = cellValue.replaceAll(
													"\\$(MAP)\\{"
															+ cellExpression
															+ "\\}", Matcher.quoteReplacement(paramMap
															.get(cellExpression).toString()));
											//再一次匹配--直至匹配不到为止.
											matcherMap = pattern_
													.matcher(cellValue);
										}
										//设置值
										cell.setCellValue(cellValue);
									}
								}
								else
								{
									//如果没出现表达式,且该行已经出现了表达式
									//所有的空单元格 都装进来.
									if (flag)
									{
										listExpression.add("");
										listCellStyle.add(cell.getCellStyle());
										listRowHeightStyle.add(row.getHeight());
									}
								}
							}//非空结束;;直接向行中创建单元格
						}
					}//遍历单元格结束---
					//listMode 和 表达式值保存完毕
					if (listExpression != null && listExpression.size() > 0
							&& flag) //识别到${LIST} 才会进入
					{//------只有当 list行才能进入此处
						//遍历实体表，创建Excel行
						//-存放存放实体数据集
						List<ReportRow> listData = reportTable.getReportRows();
						
						//如果模板行之后还有行,则按记录数下移后面的行
						if (writeRowNum + 1 <= sheet.getLastRowNum())
						{
							//如果记录数为1则不能移动
							int rowshift = listData.size() - 1;
							// Rows below the template row move by the record count minus one: one
							// record needs no move, and three records move them down two.
							if (listData.size() != 1)
							{
								//如果记录数为0 模板行需要删除
								if (listData.size() == 0)
								{
									// With no records the shift is -1, which moves the following
									// rows up over the template row; i-- makes the scan look again
									// at the row that now sits at this index.
									sheet.shiftRows(writeRowNum + 1, sheet
											.getLastRowNum(), rowshift, true,
											false); // 向上位移
									i--;
								}
								else
								{
									sheet.shiftRows(writeRowNum + 1, sheet
											.getLastRowNum(), rowshift, true,
											false); // 向下位移
								}
							}
						}
						// 遍历集合-这里是需要填充值的行
						for (int n = 0; n < listData.size(); n++)
						{//通过reportRow取出
							ReportRow reportRow = listData.get(n);
							// The first record overwrites the template row, and each later record
							// takes a row made free by the shift.
							Row wirteRow = sheet.createRow(writeRowNum);
							Cell writeCell;
							// 遍历此行的表达式
							for (int j = 0; j < listExpression.size(); j++)
							{
								// Cells are written from column 0 in the order they were
								// collected, each with the style of its template cell.
								writeCell = wirteRow.createCell(j);
								String value=null;
								// An integer expression is a 1-based cell number in the data row,
								// e.g. "$LIST{3}" reads that row's third cell, index 2; a blank
								// column writes an empty string.
								if(Tool.isInt(String.valueOf(listExpression.get(j)))){
									//根据表达式(列号)得到对应单元格的值
									int col = Integer.parseInt(String.valueOf( listExpression.get(j)))-1;
									reportCell = (ReportCell)reportRow.getReportCells().get(col);
									value =reportCell.getRealvalue();
								}else{
									value = "";
								}
								writeCell.setCellValue(value);
								writeCell
										.setCellStyle((CellStyle) listCellStyle
												.get(j));
							}
							wirteRow
									.setHeight((Short) listRowHeightStyle.get(0));
							writeRowNum++;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Errors are printed and then rethrown, so no partly filled or null workbook is
			// returned.
			System.out.println("cn.com.chx.eform.module.ExpExcel.java的read()异常");
			e.printStackTrace();
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		}
		finally
		{
			if (fin != null)
			{
				try
				{
					fin.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return workbook;
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		// Canonical paths resolve ".." and links; the trailing separator keeps a sibling such as
		// "/tpl2" from matching a base of "/tpl".
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private String getValue(Cell cell)
	{
		if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
		{
			return String.valueOf(cell.getBooleanCellValue());
		}
		else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
		{
			// A numeric cell gives Java double text, e.g. 3 reads as "3.0".
			return String.valueOf(cell.getNumericCellValue());
		}
		else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA
				&& cell.getCachedFormulaResultType() != Cell.CELL_TYPE_STRING)
		{
			// A formula with a non-string result gives the formula text, not its value.
			return cell.getCellFormula();
		}
		else if (cell.getCellType() == Cell.CELL_TYPE_ERROR)
		{
			// Error cells count as empty, so they are treated as blank template columns.
			return "";
		}
		else
		{
			// All other cell types, string-result formulas included, are read as strings.
			return String.valueOf(cell.getStringCellValue());
		}
	}
	
	public static byte[] colorToRGB(String color)
	{
		// Only a seven-character "#RRGGBB" value is parsed; any other shape returns null, and
		// non-hex digits throw NumberFormatException.
		if (!color.startsWith("#") || (color.length() != 7))
		{
			return null;
		}
		byte[] rgb = new byte[3];
		String rStr = color.substring(1, 3);
		String gStr = color.substring(3, 5);
		String bStr = color.substring(5, 7);
		// Values above 127 wrap to negative bytes, e.g. "FF" is stored as -1, which still encodes
		// 255.
		rgb[0] = (byte) (0xff & Integer.parseInt(rStr, 16));
		rgb[1] = (byte) (0xff & Integer.parseInt(gStr, 16));
		rgb[2] = (byte) (0xff & Integer.parseInt(bStr, 16));
		return rgb;
	}

}
