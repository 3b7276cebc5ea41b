/*
 * Reads the first sheet of an .xls workbook through Apache POI HSSF into a String[][] with one
 * array per row. executeCmd must run first: it stores the table in rec under
 * "old_cmd_response_for_to_table_method". cmdResulttoTable then reads that key and publishes the
 * same array as "cmdResultTable", together with a row count and the widest row's column count.
 * Failure text goes into the inherited errorDescription buffer.
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.common.NmaElementParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 读取EXCEL文件的采集器业务对象类.
 * 
 */
public class NmaCollectorReadExcelSO extends NmaCollectorSOBase {

    /**
     * 构造函数.
     */
    public NmaCollectorReadExcelSO() {
        super();
    }

    public static void main(String[] args) {

    }

    /**
     * 读取cmdParam中excelPath指定的EXCEL文件，结果放入rec.
     * 
     * @param cmdConf
     * @param rec
     * @param cmdParam
     * 
     * @return int;返回码：0: 成功 -1: 读取EXCEL文件失败 -3: 参数为空
     */
    @Override
    protected int executeCmd(NmaElementParser cmdConf, Hashtable rec, Hashtable cmdParam) {
        // Any null argument returns -3 before the file is touched.
        if (cmdConf == null || rec == null || cmdParam == null) {
            log.error("params of method executeCmd is null! ");
            return -3;
        }

        // 获取参数
        String excelPath = (String) cmdParam.get("excelPath");

        // readExcelFile returns null when the file cannot be opened or when any exception is
        // thrown while reading the workbook. Only the open failure adds a message to
        // errorDescription.
        String[][] cmdOldResultTable = readExcelFile(excelPath);

        if (cmdOldResultTable == null) {
            return -1;
        }

        // cmdResulttoTable reads this key, so it must run after this method.
        rec.put("old_cmd_response_for_to_table_method", cmdOldResultTable);

        return 0;
    }

    /**
     * 将读取到的表格放入rec的结果域中.
     * 
     * @param cmdConf
     * @param rec
     * 
     *            void
     */
    @Override
    protected void cmdResulttoTable(NmaElementParser cmdConf, Hashtable rec) {
        String[][] cmdOldResultTable = (String[][]) rec.get("old_cmd_response_for_to_table_method");

        if (cmdOldResultTable != null) {
            rec.put("cmdResultTable", cmdOldResultTable);
            rec.put("errorCode", "0");
            rec.put("rowCount", cmdOldResultTable.length + "");
            // The widest row gives the maximum column count; an empty array gives 0.
            int maxColCount = 0;
            for (int i = 0; i < cmdOldResultTable.length; i++) {
                maxColCount = Math.max(maxColCount, cmdOldResultTable[i].length);
            }
            rec.put("maxColCount", maxColCount + "");
            return;
        }

        // The failure code is stored as the Integer -11, while success stores the String "0", so
        // code that reads errorCode meets both types.
        rec.put("errorCode", -11);
        errorDescription.append("table is null! ");
    }

    /**
     * 从EXCEL文件读取
     * 
     * @param fileName
     */
    private String[][] readExcelFile(String fileName) {

        HSSFWorkbook wb = null;
        FileInputStream excelInputStream = null;
        try {
            // If the file is not found, the method returns here with a message. The stream stays
            // unopened and the finally block below is never reached.
            excelInputStream = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            errorDescription.append("打开EXCEL文件" + fileName + "失败!");
            return null;
        }

        try {
            wb = new HSSFWorkbook(excelInputStream);
            HSSFSheet sheet = wb.getSheetAt(0);

            List rowList = new ArrayList();
            // getLastRowNum is the zero-based index of the last row, so the loop uses <= to
            // include that row.
            for (int row = 0; row <= sheet.getLastRowNum(); row++) {

                List cellList = new ArrayList();
                if (null != sheet.getRow(row)) {
                    HSSFRow rowByIndex = sheet.getRow(row);

                    // 循环Row的每一列
                    for (short col = 0; col <= rowByIndex.getLastCellNum(); col++) {
                        if (null != rowByIndex.getCell(col)) {
                            HSSFCell _cell = rowByIndex.getCell(col);
                            // String, numeric and boolean cells keep their values; other types
                            // become an empty string so later cells stay in their columns.
                            if (_cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                                cellList.add(_cell.getStringCellValue());
                            } else if (_cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
                                cellList.add(String.valueOf(_cell.getNumericCellValue()));
                            } else if (_cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
                                cellList.add(String.valueOf(_cell.getBooleanCellValue()));
                            } else {
                                cellList.add("");
                            }
                        } else if (col < rowByIndex.getLastCellNum()) {
                            // A missing cell before the last one also keeps its column.
                            cellList.add("");
                        }
                    }
                    rowList.add((String[]) cellList.toArray(new String[0]));
                } else {
                    // A row that does not exist becomes a single empty string, so later rows keep
                    // their indexes and rowCount counts it.
                    rowList.add(new String[] { "" });
                }
            }

            // This return happens inside the try, and the finally block still closes the stream.
            return (String[][]) rowList.toArray(new String[0][0]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                excelInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception while reading the workbook.
        return null;
    }
}
