/*
 * Reads and writes Excel 2003 (.xls) workbooks through Apache POI's HSSF classes, and builds date
 * strings from the current system time. write puts one row at index 0 of a sheet that does not
 * exist yet. append adds a row after the last existing one and hands off to write when the file
 * cannot be opened. edit sets one cell chosen by row index or by a key match. All three build the
 * workbook in memory and then rewrite the whole file, reporting the outcome as an integer code
 * instead of throwing. readExcelToTable turns a sheet into a jagged string array.
 */
package com.lanrolin.nma.collector.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 工具类: Excel读写(excel2003)
 * 
 */

public class ExcelUtil {
	protected static int FAIL_EXCLUSIVE = -99;
	/**
	 * Shared by every method here for error lines; the methods also print stack traces to standard
	 * error.
	 */
	protected static NmaLog4jProxy log = new NmaLog4jProxy(ExcelUtil.class.getName());

	/**
	 * 写Excel,如表已存在,则不写入
	 * 
	 * @param filePath
	 *            路径
	 * @param sheetName
	 *            表名
	 * @param row
	 *            行数据
	 * @return 成功:0;表已存在:1;文件不存在:-1;文件无法写入:-2;其他错误:-3
	 */
	public static int write(String filePath, String sheetName, String[] row) {
		return write(filePath, sheetName, row, null);
	}

	/**
	 * 
	 * @param filePath
	 *            路径
	 * @param sheetName
	 *            表名
	 * @param row
	 *            行数据
	 * @param exclusive
	 *            未使用
	 * @return 成功:0;表已存在:1;文件不存在:-1;文件无法写入:-2;其他错误:-3
	 */
	public static int write(String filePath, String sheetName, String[] row,
			String exclusive) {
		try {
			HSSFWorkbook workbook = null;
			HSSFSheet sheet = null;
			// Only a missing file falls through to create a fresh workbook; any other read failure
			// is returned as an error. The input stream is not closed when parsing fails.
			try {
				FileInputStream is = new FileInputStream(filePath);
				POIFSFileSystem ts = new POIFSFileSystem(is);
				workbook = new HSSFWorkbook(ts);
				sheet = workbook.getSheet(sheetName);
				is.close();
				if (null != sheet) {
					return 1;
				}

			} catch (FileNotFoundException fe) {
			}
			// Opening the output truncates the file before anything is written, so a failure below
			// leaves it empty. Reached when the file is missing or lacks the sheet; in the last
			// case the parsed workbook is kept and the sheet added to it.
			FileOutputStream out = new FileOutputStream(filePath);
			if (null == workbook)
				workbook = new HSSFWorkbook();
			if (null == sheet)
				sheet = workbook.createSheet(sheetName);
			// The sheet reaching this point was just created, so row 0 is its first row; a row
			// array of three values fills cells 0, 1 and 2.
			HSSFRow rowstram = sheet.createRow(0);
			for (short i = 0; i < row.length; i++) {
				HSSFCell cell = rowstram.createCell(i);
				cell.setCellValue(toUtf8String(row[i]));
			}

			workbook.write(out);
			out.close();
		} catch (FileNotFoundException e) {
			// Caught before IOException because it is a subclass of it. Here it means the output
			// path could not be opened, since a missing input file was already absorbed above.
			e.printStackTrace();
			log.error("write Exception:" + e.toString());
			return -1;
		} catch (IOException e) {
			// Covers an existing file that POI cannot parse as an .xls workbook as well as errors
			// while writing; both give -2.
			e.printStackTrace();
			log.error("write Exception:" + e.toString());
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("write Exception:" + e.toString());
			return -3;
		}
		return 0;
	}

	/**
	 * 写Excel,如结果已存在,则增加
	 * 
	 * @param filePath
	 *            路径
	 * @param sheetName
	 *            表名
	 * @param row
	 *            行数据
	 * @return 成功:0;文件不存在:-1;文件无法写入:-2;其他错误:-3
	 */
	public static int append(String filePath, String sheetName, String[] row) {
		return append(filePath, sheetName, row, null);
	}

	public static int append(String filePath, String sheetName, String[] row,
			String exclusive) {
		try {
			FileInputStream is = null;
			try {
				is = new FileInputStream(filePath);
			} catch (Exception e) {
				// Any failure to open the file, not only a missing one, goes to write, whose
				// return code is passed back unchanged.
				return write(filePath, sheetName, row);
			}
			POIFSFileSystem ts = new POIFSFileSystem(is);
			HSSFWorkbook workbook = new HSSFWorkbook(ts);
			HSSFSheet sheet = workbook.getSheet(sheetName);
			is.close();

			if (null == sheet) {
				// createSheet appends the new sheet at the end. The loop counts sheets until
				// getSheetAt fails, then renames the last one, which is the new sheet. Example:
				// with two existing sheets the new one sits at index 2, the loop stops at 3, and
				// setSheetName(2, sheetName) is called.
				int sheetnum = 0;
				sheet = workbook.createSheet(sheetName);
				try {
					while (null != workbook.getSheetAt(sheetnum)) {
						sheetnum++;
					}
				} catch (Exception e) {
				}
				workbook.setSheetName(sheetnum - 1, sheetName);
			}
			// The next row index is the last existing row number plus one, so rows after a gap
			// are kept.
			int index = 0;
			@SuppressWarnings("rawtypes")
			Iterator rowit = sheet.rowIterator();
			while (rowit.hasNext()) {
				// With rows 0, 1 and 5 present, index ends at 6; an empty sheet gives 0.
				index = Math.max(index, ((HSSFRow) rowit.next()).getRowNum() + 1);
			}
			HSSFRow rowstram = sheet.createRow(index);
			for (short i = 0; i < row.length; i++) {
				HSSFCell cell = rowstram.createCell(i);
				cell.setCellValue(toUtf8String(row[i]));
			}
			// The output is opened only after the workbook is fully built in memory. A parse
			// failure therefore leaves the file as it was, and truncation happens only here.
			FileOutputStream out = new FileOutputStream(filePath);
			workbook.write(out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error("append Exception:" + e.toString());
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			log.error("append Exception:" + e.toString());
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("append Exception:" + e.toString());
			return -3;
		}
		return 0;
	}

	/**
	 * 编辑Excel文件cell
	 * 
	 * @param filePath
	 *            --文件路径
	 * @param sheetName
	 *            --表名
	 * @param value
	 *            --写入值
	 * @param wRow-写行
	 * @param wCol
	 *            写列
	 * @param rRow
	 *            限定读行如为-1则按 key键[lCol] 匹配
	 * @param lCol
	 *            读列 key键列
	 * @param key
	 *            -查找特征,default:第一个匹配
	 * @param exclusive
	 *            -未使用
	 * @return int
	 *            <p>
	 *            成功:0
	 *            <p>
	 *            文件未发现:-1
	 *            <p>
	 *            表未发现:-2
	 *            <p>
	 *            列未发现:-3
	 *            <p>
	 *            其他错误均返回:-4
	 */
	public static int edit(String filePath, String sheetName, String value,
			int wRow, int wCol, int rRow, int lCol, String key, String exclusive) {

		try {
			FileInputStream is = null;
			try {
				is = new FileInputStream(filePath);
			} catch (Exception e) {
				log.error("edit Exception:" + e.toString());
				return -1;
			}
			POIFSFileSystem ts = new POIFSFileSystem(is);
			HSSFWorkbook workbook = new HSSFWorkbook(ts);
			HSSFSheet sheet = workbook.getSheet(sheetName);
			is.close();

			if (null == sheet) {
				log.error("edit failed: " + filePath + " +no " + sheetName);
				return -2;
			}
			// Only wCol is checked. A negative rRow, wRow or lCol means that filter is not
			// applied.
			if (wCol < 0) {
				log.error("edit failed: " + filePath + "[" + sheetName
						+ "] no col");
				return -3;
			}
			// 遍历行
			for (int rowNum = 0; rowNum <= sheet.getLastRowNum(); rowNum++) {
				// With rRow set, only that one row is visited, whatever wRow and key are.
				if (!(rRow < 0 || rowNum == rRow)) {
					continue;
				}
				// wRow limits the rows only when key is null. With a key, every row, or just rRow,
				// is searched for the match.
				if (null == key && wRow >= 0 && rowNum != wRow) {
					continue;
				}
				if (null == sheet.getRow(rowNum))
					continue;
				HSSFRow row = sheet.getRow(rowNum);
				// 遍历列
				for (short cellNum = 0; cellNum <= row.getLastCellNum(); cellNum++) {
					// A negative lCol lets column 0 through, and the branch below then writes at
					// once. This means key is ignored when lCol is negative.
					if (!(lCol < 0 || cellNum == lCol)) {
						continue;
					}

					// Without key matching, each visited non-null row gets the value at wCol.
					// Example: key null, wRow and rRow -1, wCol 2 sets column 2 in every existing
					// row.
					if (null == key || lCol < 0) {
						HSSFCell cell = null;
						if (row.getCell(wCol) == null) {
							cell = row.createCell(wCol);
						} else {
							cell = row.getCell(wCol);
						}
						cell.setCellValue(value);
						break;
					}

					if ((null == row.getCell(cellNum))) {
						continue;
					}

					HSSFCell cell = row.getCell(cellNum);
					// Only string cells are compared; numeric or formula cells do not match.
					// Only the first cell in the row equal to key leads to a write.
					if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING
							&& cell.getStringCellValue().equals(key)) {
						HSSFCell cellw = null;
						if (row.getCell(wCol) == null) {
							cellw = row.createCell(wCol);
						} else {
							cellw = row.getCell(wCol);
						}
						cellw.setCellValue(value);
						break;
					} else
						continue;
				}
			}

			// The file is rewritten and 0 returned even when no row matched and nothing changed.
			FileOutputStream out = new FileOutputStream(filePath);
			workbook.write(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			log.error("edit Exception: " + e.toString());
			return -4;
		}

		return 0;
	}

	/**
	 * 获取周日期格式描述
	 * 
	 * @return string
	 */
	public static String getWeekDescription() {
		StringBuffer description = new StringBuffer();
		description.delete(0, description.length());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd",
				Locale.CHINA);
		Calendar now = Calendar.getInstance(Locale.CHINA);
		now.setTimeInMillis(System.currentTimeMillis());
		// Calendar numbers days from 1 (SUNDAY) to 7 (SATURDAY). Both set calls move within the
		// week of the current time.
		now.set(Calendar.DAY_OF_WEEK, 1);
		description.append(simpleDateFormat.format(now.getTime()));
		// The second part carries only the day, giving yyyy.MM.dd-dd. When the week ends in the
		// next month, that month is not shown.
		simpleDateFormat = new SimpleDateFormat("-dd", Locale.CHINA);
		now.set(Calendar.DAY_OF_WEEK, 7);
		description.append(simpleDateFormat.format(now.getTime()));
		return description.toString();
	}

	/**
	 * 获取上周日期格式描述
	 * 
	 * @return string
	 */
	public static String getLastWeekDescription() {
		StringBuffer description = new StringBuffer();
		description.delete(0, description.length());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd",
				Locale.CHINA);
		Calendar last = Calendar.getInstance(Locale.CHINA);
		last.setTimeInMillis(System.currentTimeMillis());
		// 24*60*60*1000*7 is 604,800,000 ms, which fits in an int, so the subtraction moves back
		// exactly seven days before the week is chosen.
		last.setTimeInMillis(last.getTimeInMillis() - 24 * 60 * 60 * 1000 * 7);
		last.set(Calendar.DAY_OF_WEEK, 1);
		description.append(simpleDateFormat.format(last.getTime()));
		simpleDateFormat = new SimpleDateFormat("-dd", Locale.CHINA);
		last.set(Calendar.DAY_OF_WEEK, 7);
		description.append(simpleDateFormat.format(last.getTime()));
		return description.toString();
	}

	/**
	 * Prints today's and yesterday's date strings.
	 */
	public static void main(String[] args) {
		System.out.println(getDayDescription());
		System.out.println(getLastDayDescription());
	}

	/**
	 * 获取当天
	 * 
	 * @return string
	 */
	public static String getDayDescription() {
		StringBuffer description = new StringBuffer();
		description.delete(0, description.length());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd",
				Locale.CHINA);
		Calendar day = Calendar.getInstance(Locale.CHINA);
		day.setTimeInMillis(System.currentTimeMillis());
		description.append(simpleDateFormat.format(day.getTime()));
		return description.toString();
	}

	/**
	 * 获取昨天
	 * 
	 * @return string
	 */
	public static String getLastDayDescription() {
		StringBuffer description = new StringBuffer();
		description.delete(0, description.length());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd",
				Locale.CHINA);
		Calendar last = Calendar.getInstance(Locale.CHINA);
		last.setTimeInMillis(System.currentTimeMillis());
		// 86,400,000 ms is one day, so the result is the date of the same moment a day earlier.
		last.setTimeInMillis(last.getTimeInMillis() - 24 * 60 * 60 * 1000);
		description.append(simpleDateFormat.format(last.getTime()));
		return description.toString();
	}

	/**
	 * 获取当前时间String: yyyyMMddHHmmss
	 * 
	 * @return string
	 */
	public static String getTimeDescription() {
		StringBuffer description = new StringBuffer();
		description.delete(0, description.length());
		// Uses the default locale, unlike the other helpers, and gives 14 digits from year down to
		// second.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		description.append(simpleDateFormat.format(now.getTime()));
		return description.toString();
	}

	/**
	 * 读取excel到二维表
	 * 
	 * @param filepath
	 *            路径
	 * @param sheetname
	 *            表名,为空时读第一个表
	 * @return 二维表,出错时返回null
	 */
	public static String[][] readExcelToTable(String filepath, String sheetname) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(filepath);
		} catch (FileNotFoundException e1) {
			log.error("readExcelToTable Exception: " + e1.toString());
			return null;
		}
		try {
			// The whole stream is parsed here. Any failure from this point on is caught below and
			// gives null.
			HSSFWorkbook workbook = new HSSFWorkbook(is);
			HSSFSheet sheet = workbook.getSheetAt(0);
			// A null or empty name keeps the first sheet. A name not in the workbook makes sheet
			// null, so the loop throws and the method returns null.
			if (null != sheetname && !sheetname.equals("")) {
				sheet = workbook.getSheet(sheetname);
			}
			List<String[]> table = new ArrayList<String[]>();

			for (int rowNum = 0; rowNum <= sheet.getLastRowNum(); rowNum++) {
				List<String> row = new ArrayList<String>();
				if (null != sheet.getRow(rowNum)) {
					HSSFRow srow = sheet.getRow(rowNum);
					// The bound is inclusive of getLastCellNum(), so each row array has that value
					// plus one entries. Rows can differ in length, and an absent row becomes a
					// single empty string.
					for (short cellNum = 0; cellNum <= srow.getLastCellNum(); cellNum++) {
						if (null != srow.getCell(cellNum)) {
							HSSFCell cell = srow.getCell(cellNum);
							if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
								row.add(cell.getStringCellValue());
							} else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
								// String.valueOf on a double gives "5.0" for a cell holding 5.
								// Formula, boolean and blank cells become empty strings.
								row.add(String.valueOf(cell
										.getNumericCellValue()));
							} else {
								row.add("");
							}
						} else {
							row.add("");
						}
					}
					table.add(row.toArray(new String[0]));
				} else
					table.add(new String[] { "" });

			}
			String[][] result = table.toArray(new String[0][0]);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("readExcelToTable Exception: " + e.toString());
			return null;
		} finally {
			try {
				// Runs on both the success and failure paths once the stream is open; the early
				// return above never opened one.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String Utf8ToGbkString(String str) {
		return str;

	}

	/**
	 * Returns its argument unchanged. write and append pass every cell value through it, so any
	 * conversion placed here affects both.
	 */
	public static String toUtf8String(String s) {
		return s;
	}
}
