package ths.jdp.report.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;

import ths.jdp.report.fixedreport.bean.ReportExcelImage;
import ths.jdp.report.fixedreport.bean.ReportTable;

/**
 * Excel模板导出用的POI工具：复制单元格、复制sheet、按图表调整表格列宽
 *
 */
public class POIUtils {

	/**
	 * 列宽单位与像素的换算，与导出表格时 "120px" * 32 的换算一致
	 */
	private static final int WIDTH_PER_PX = 32;

	/**
	 * 调整图表所在列（即表格所在列）的列宽，使图表按原始宽度显示，表格与图表同宽
	 *
	 * @param imgList 查询导出的图表（$QUERYCHART），锚点列与表格列相同
	 * @param reportTable 导出的表格
	 * @param tableStartCol 表格的起始列
	 * @param sheet
	 */
	public static void adjustTableWidth(List<ReportExcelImage> imgList, ReportTable reportTable, int tableStartCol, Sheet sheet) {
		// Each chart is anchored from col1 up to the start of col2, and was given the table's
		// column count, so its columns are the table's. When those columns are narrower than the
		// picture, they are widened in proportion so the chart keeps its own width and the
		// table, sharing the columns, stays as wide as the chart. Wider columns are left as they
		// are and the chart stretches to the table.
		for (ReportExcelImage image : imgList) {
			int totalPx = 0;
			for (int c = image.getCol1(); c < image.getCol2(); c++) {
				totalPx += sheet.getColumnWidth(c) / WIDTH_PER_PX;
			}
			if (totalPx <= 0 || totalPx >= image.getImgWidth()) {
				continue;
			}
			double scale = (double) image.getImgWidth() / totalPx;
			for (int c = image.getCol1(); c < image.getCol2(); c++) {
				sheet.setColumnWidth(c, (int) Math.ceil(sheet.getColumnWidth(c) * scale));
			}
		}
	}

	/**
	 * 复制单元格的值、类型，以及（copyStyle为true时）样式
	 *
	 * @param wb 目标单元格所在的workbook
	 * @param srcCell 源单元格
	 * @param distCell 目标单元格
	 * @param copyStyle 是否复制样式
	 */
	public static void copyCell(Workbook wb, Cell srcCell, Cell distCell, boolean copyStyle) {
		copyCell(wb, srcCell, distCell, copyStyle, null);
	}

	/**
	 * 将模板sheet的行、单元格、合并区域和列宽复制到另一个sheet（可在另一个workbook中）
	 *
	 * @param wb 目标sheet所在的workbook
	 * @param fromSheet 模板sheet
	 * @param toSheet 目标sheet
	 * @param copyStyle 是否复制样式
	 */
	public static void copySheet(Workbook wb, XSSFSheet fromSheet, Sheet toSheet, boolean copyStyle) {
		// One new style per template style, so a large template does not multiply styles.
		Map<Short, CellStyle> styles = new HashMap<Short, CellStyle>();
		toSheet.setDefaultColumnWidth(fromSheet.getDefaultColumnWidth());
		toSheet.setDefaultRowHeight(fromSheet.getDefaultRowHeight());
		int maxCol = 0;
		for (int i = fromSheet.getFirstRowNum(); i <= fromSheet.getLastRowNum(); i++) {
			Row fromRow = fromSheet.getRow(i);
			if (fromRow == null) {
				continue;
			}
			Row toRow = toSheet.createRow(i);
			toRow.setHeight(fromRow.getHeight());
			// getFirstCellNum is -1 for a row without cells, which getLastCellNum then ends.
			for (int j = Math.max(fromRow.getFirstCellNum(), 0); j < fromRow.getLastCellNum(); j++) {
				Cell fromCell = fromRow.getCell(j);
				if (fromCell != null) {
					copyCell(wb, fromCell, toRow.createCell(j), copyStyle, styles);
				}
			}
			maxCol = Math.max(maxCol, fromRow.getLastCellNum());
		}
		for (int i = 0; i < fromSheet.getNumMergedRegions(); i++) {
			toSheet.addMergedRegion(fromSheet.getMergedRegion(i));
			maxCol = Math.max(maxCol, fromSheet.getMergedRegion(i).getLastColumn() + 1);
		}
		for (int j = 0; j < maxCol; j++) {
			toSheet.setColumnWidth(j, fromSheet.getColumnWidth(j));
		}
	}

	private static void copyCell(Workbook wb, Cell srcCell, Cell distCell, boolean copyStyle, Map<Short, CellStyle> styles) {
		if (copyStyle) {
			CellStyle srcStyle = srcCell.getCellStyle();
			if (srcCell.getSheet().getWorkbook() == wb) {
				// 同一个workbook内直接共用样式
				distCell.setCellStyle(srcStyle);
			} else {
				CellStyle newStyle = styles == null ? null : styles.get(srcStyle.getIndex());
				if (newStyle == null) {
					newStyle = wb.createCellStyle();
					newStyle.cloneStyleFrom(srcStyle);
					if (styles != null) {
						styles.put(srcStyle.getIndex(), newStyle);
					}
				}
				distCell.setCellStyle(newStyle);
			}
		}
		switch (srcCell.getCellType()) {
		case Cell.CELL_TYPE_STRING:
			distCell.setCellValue(srcCell.getStringCellValue());
			break;
		case Cell.CELL_TYPE_NUMERIC:
			distCell.setCellValue(srcCell.getNumericCellValue());
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			distCell.setCellValue(srcCell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_FORMULA:
			distCell.setCellFormula(srcCell.getCellFormula());
			break;
		case Cell.CELL_TYPE_ERROR:
			distCell.setCellErrorValue(srcCell.getErrorCellValue());
			break;
		default:
			distCell.setCellType(Cell.CELL_TYPE_BLANK);
			break;
		}
	}
}
