/*
 * Writes rows of string cells into .xls workbooks through Apache POI and builds a week label from
 * the current date. append adds one row after a sheet's existing rows. When the file cannot be
 * opened, append falls back to write, which creates the file with the data as row 0 of the named
 * sheet. Both methods read the whole workbook, change it in memory and rewrite the file.
 */
package com.lanrolin.nma.collector.appinterfaceprotocoladapter.imon;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class NmaCollectorNorthAdapterExcelUtil
{
    /**
     * 输出Excel文件的首行数据
     * @param fileName  文件名
     * @param sheetName sheet名称
     * @param args 用于输出的数据
     */
    public static void write(String fileName, String sheetName,  String[] args)
    {
        try
        {
        	 HSSFWorkbook workbook = null;
        	 HSSFSheet sheet = null;
       	  	 try
       	  	 {
	       	     FileInputStream in = new FileInputStream(fileName);
	       	     POIFSFileSystem fs = new POIFSFileSystem(in);
	        	 workbook = new HSSFWorkbook(fs);
	           	 sheet = workbook.getSheet(sheetName);
	       	     in.close();
	       	 	 // If the sheet already exists, nothing is written and the file is left as it was.
	       	 	 if (sheet != null)  return; //sheet已经存在 
       	  	 } 
       	  	 catch (Exception exx){// 文件不存在或不是EXCEL文件
          	 }
        	 // Opening the output stream truncates the file, so the workbook had to be read first.
        	 // A workbook loaded above keeps its other sheets; otherwise a new one is created.
        	 FileOutputStream out = new FileOutputStream(fileName);
             if (workbook == null)
           	    workbook = new HSSFWorkbook();
           	 if (sheet == null)
       			sheet = workbook.createSheet(sheetName);
    	 	 // 输出表头
             HSSFRow row = sheet.createRow(0);
	         for (short i=0; i<args.length;i++)
	         {
	    		 HSSFCell cell = row.createCell(i);
		    	 cell.setCellValue(args[i]);
	         }            
           	 workbook.write(out);

           	 out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 输出指定Excel文件的信息
     * @param fileName 文件名
     * @param sheetName sheet名称
     * @param args 参数
     * @return 0 success
     * -1  打开文件异常
     */
    public static int append(String fileName,String sheetName, String[] args)
    {
    	FileInputStream in;
        try
        {
        	 try
        	 {
            	 in = new FileInputStream(fileName);
        	 }
        	 catch (java.lang.Exception eex)
        	 {//文件不存在
        		// When the file cannot be opened, the data is written as its first row and -1 is
        		// returned even though the row was stored.
        		write(fileName,sheetName,args);
        		return -1;
        	 }
        	 
             POIFSFileSystem fs = new POIFSFileSystem(in);
             HSSFWorkbook workbook = new HSSFWorkbook(fs);
          		
           	 HSSFSheet sheet = workbook.getSheet(sheetName);
           	 in.close();
           	 
           	 if (sheet == null)
           	 {//sheet名称不存在
           		// The sheet is created under the sheet name, which is set again below.
           		sheet = workbook.createSheet(sheetName);
           		int i=0;
           		try
           		{//取得当前的SheetNo
           		   // Counts sheets until getSheetAt fails or returns null, with the empty catch
           		   // keeping the count reached; index i-1 is then the sheet just added at the end.
           		   for (i=0;workbook.getSheetAt(i)!=null;i++);
           		} 
           		catch (Exception ee){}
           		
           		workbook.setSheetName(i-1,sheetName);
           	 }

    	 	 //找到当前sheet最后一行的行号
             Iterator itx = sheet.rowIterator();
             // Counts existing rows to place the new one, so a sheet holding three rows gets the
             // new row at index 3.
             int	  last = 0;
             while (itx.hasNext())
             {
            	 itx.next();
            	 last += 1;
             }
    	 	 // 追加数据行
             HSSFRow row = sheet.createRow(last);
	         for (short i=0; i<args.length;i++)
	         {
	    		 HSSFCell cell = row.createCell(i);
	    		 // Cuts each value to 32767 characters, the cell text limit. A 40000-character
	    		 // value keeps its first 32767, and the caller's array is changed in place.
	    		 if (args[i].length() >= 32767) 
	    		 {// EXCEL 单元格最大容量
	    			 args[i] = args[i].substring(0, 32767);
	    		 }
		    	 cell.setCellValue(args[i]);
	         }       	 
           	 FileOutputStream out = new FileOutputStream(fileName);
           	 workbook.write(out);
           	 out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return -2;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -3;
        }
        return 0;
    }  
    
    /**  取得当前时间的周说明
     */  
    public static String getWeekDescription() 
    {   
        // 起始日期   
        StringBuffer buff = new StringBuffer();   
        buff.delete(0,buff.length());
 
        // Moves the current date within its week to Sunday, then to Saturday, of the Locale.CHINA
        // calendar. The first is printed as yyyy.MM.dd and the second only as -dd, giving the form
        // yyyy.MM.dd-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA);   
        Calendar today = Calendar.getInstance(Locale.CHINA);   
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        
        buff.append(format.format(today.getTime()));    
         
		format = new SimpleDateFormat("-dd",Locale.CHINA); 
		today.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		buff.append(format.format(today.getTime()));   
        return buff.toString();
    }   
    
}
