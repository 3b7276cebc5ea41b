/*
 * Builds the XML-like text that the send-message code stores, and manages the message file.
 * toStringFromHashTable renders a table recursively into tags, the decorateTextMessage overloads
 * wrap that text in an outer element, and writeStrToFile overwrites a file after checkFile has
 * created it if it was missing. processFileName turns a configured path into the file name that
 * the other methods use.
 */
package com.lanrolin.nma.collector.core.sendMsg;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class NmaCollectorSendMsgUtil {

	public NmaCollectorSendMsgUtil() {
	}

	/**
	 * Changes and returns the given table itself; an empty message or a blank type or source
	 * returns null and adds nothing.
	 */
	public static Hashtable assembleHashtableMessage(Hashtable message, int msgID, String msgType, String msgSource) {
		if (message == null || message.size() == 0)
			return null;
		if (msgType == null || msgType.equals("")) {
			System.out.println("[msg_type] is empty!!");
			return null;
		}
		if (msgSource == null || msgSource.equals("")) {
			System.out.println("[msg_source] is empty!!");
			return null;
		} else {
			message.put("msg_id", Integer.valueOf(msgID));
			message.put("msg_type", msgType);
			message.put("msg_source", msgSource);
			return message;
		}
	}

	/**
	 * Puts msgID under "msg_id" in the given table and returns that table, or returns null when
	 * the table is empty.
	 */
	public static Hashtable assembleHashtableMessage(Hashtable message, Object msgID) {
		if (message == null || message.size() == 0)
			return null;
		else {
			message.put("msg_id", msgID);
			return message;
		}
	}

	/**
	 * Writes one tag per key in Hashtable iteration order, not insertion order. Strings are
	 * escaped by XMLCharTransfer, Dates use the millisecond pattern, nested tables recurse between
	 * open and close tags on their own lines, and other values use toString. For example, {"VAL1":
	 * "111"} gives "<VAL1>111</VAL1>" followed by CRLF. Keys must be Strings, or the cast throws.
	 */
	public static String toStringFromHashTable(Hashtable tab) {
		if (tab == null || tab.size() == 0)
			return "";
		StringBuffer bufferTemp = new StringBuffer();
		String key;
		for (Iterator keyIter = tab.keySet().iterator(); keyIter.hasNext();) {
			key = (String) keyIter.next();
			if (tab.get(key) instanceof Hashtable) {
				bufferTemp.append((new StringBuilder("<")).append(key).append(">\r\n").toString());
				bufferTemp.append(toStringFromHashTable((Hashtable) tab.get(key)));
				bufferTemp.append((new StringBuilder("</")).append(key).append(">\r\n").toString());
			} else if (tab.get(key) instanceof String) {
				bufferTemp.append((new StringBuilder("<")).append(key).append(">").toString());
				bufferTemp.append(NmaCollectorCommonFun.XMLCharTransfer((String) tab.get(key)));
				bufferTemp.append((new StringBuilder("</")).append(key).append(">\r\n").toString());
			} else if (tab.get(key) instanceof Date) {
				bufferTemp.append((new StringBuilder("<")).append(key).append(">").toString());
				bufferTemp.append((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format((Date) tab.get(key)));
				bufferTemp.append((new StringBuilder("</")).append(key).append(">\r\n").toString());
			} else if (tab.get(key) == null) {
				bufferTemp.append((new StringBuilder("<")).append(key).append("/>\r\n").toString());
			} else {
				bufferTemp.append((new StringBuilder("<")).append(key).append(">").toString());
				bufferTemp.append(tab.get(key).toString());
				bufferTemp.append((new StringBuilder("</")).append(key).append(">\r\n").toString());
			}
		}

		return bufferTemp.toString();
	}

	public static String decorateTextMessage(Hashtable tab) {
		if (tab == null || tab.size() == 0)
			return "";
		String contentStr = toStringFromHashTable(tab);
		StringBuffer bufferTemp = new StringBuffer();
		bufferTemp.append("<message>\r\n");
		bufferTemp.append(contentStr);
		bufferTemp.append("</message>\r\n");
		return bufferTemp.toString();
	}

	/**
	 * Unlike the Hashtable overload, empty content still gets the open and close tags.
	 */
	public static String decorateTextMessage(String contentStr, String infoName) {
		StringBuffer bufferTemp = new StringBuffer();
		bufferTemp.append((new StringBuilder("<")).append(infoName).append(">\r\n").toString());
		bufferTemp.append(contentStr);
		bufferTemp.append((new StringBuilder("</")).append(infoName).append(">\r\n").toString());
		return bufferTemp.toString();
	}

	/**
	 * Backslashes become slashes, and a name that ends in a slash, or whose last segment has no
	 * dot, is treated as a directory and gets messages.xml. For example, "data\cfg" becomes
	 * "data/cfg/messages.xml", while "conf/msg.xml" is kept as it is. A blank name returns "".
	 */
	public static String processFileName(String strFileName) {
		if (strFileName.trim().length() == 0) {
			System.out.println((new StringBuilder("The file which used to save failed messages was configed error!!!-->"))
					.append(strFileName).toString());
			return "";
		}
		if (strFileName.indexOf("\\") != -1)
			strFileName = strFileName.replace("\\", "/");
		if (strFileName.endsWith("/")) {
			strFileName = (new StringBuilder(String.valueOf(strFileName))).append("messages.xml").toString();
		} else {
			int filePosition = strFileName.lastIndexOf("/");
			// The search starts after the last slash, so only the final segment is checked. With
			// no slash it starts at 0, and a name that begins with a dot, such as ".xml", is also
			// treated as a directory.
			int filedot = strFileName.indexOf(".", filePosition);
			if (filedot <= 0)
				strFileName = (new StringBuilder(String.valueOf(strFileName))).append("/messages.xml").toString();
		}
		return strFileName;
	}

	/**
	 * Returns 0 when a regular file is already there or was just created, and -1 for an empty name
	 * or a failed creation, for example when the path is a directory.
	 */
	public static int checkFile(String strPathName) {
		if (!strPathName.equals("") && strPathName != null) {
			File strFile = new File(strPathName);
			if (!strFile.exists() || !strFile.isFile()) {
				boolean ifCreateSuc = createFile(strPathName);
				if (ifCreateSuc)
					return 0;
				else
					return -1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Refuses paths that exist, creates missing parent directories, and fills a new file with an
	 * XML declaration and an empty root element; returns true only when the file was created.
	 */
	private static boolean createFile(String fileName) {
		if (fileName.trim().length() == 0) {
			System.out.println((new StringBuilder("The file's full name is empty!!")).append(fileName).toString());
			return false;
		}
		File file = new File(fileName);
		if (file.exists()) {
			System.out.println((new StringBuilder("The file[")).append(fileName).append("]has already exist!!Create failed!!!")
					.toString());
			return false;
		}
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			System.out.println("create the file's parent directories failed!!");
			return false;
		}
		try {
			boolean flag = file.createNewFile();
			if (flag) {
				System.out.println((new StringBuilder("create file [")).append(fileName).append("]successfully!!")
						.toString());
				NmaCollectorCommonFun.writeStrToFile(fileName, "<?xml version=\"1.0\"  encoding=\"GBK\"?>\r\n<root>\r\n</root>");

			} else {
				System.out.println((new StringBuilder("create the file [")).append(fileName).append("]failed!!").toString());
				return false;
			}
		} catch (IOException ioexception) {
			return false;
		}
		return true;
	}

	/**
	 * Deletes only a regular file; a missing path or a directory is left alone.
	 */
	public static void deleteFile(String fileName) {
		if (fileName.trim().length() == 0) {
			System.out.println((new StringBuilder("The file's full name is empty!!")).append(fileName).toString());
			return;
		}
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			boolean filedelete = file.delete();
			if (filedelete)
				System.out.println((new StringBuilder("Delete the file [ ")).append(fileName).append(" ] successfully!")
						.toString());
			return;
		} else {
			return;
		}
	}

	/**
	 * Overwrites the whole file, since append is false, after checkFile has created it if missing.
	 * Returns -1 for empty content, an empty name or an IOException, and 0 after a write.
	 */
	public static int writeStrToFile(String fileName, String contentStr) {
		if (contentStr == null || contentStr.equals(""))
			return -1;
		if (fileName == null || fileName.equals(""))
			return -1;
		int checkFileRel = checkFile(fileName);
		if (checkFileRel != 0) {
			System.out.println((new StringBuilder("The file [")).append(fileName)
					.append("] cann't be writen!!Because it doesn't exist!").toString());
			return -1;
		}
		try {
			FileWriter fileWriter = new FileWriter(fileName, false);
			fileWriter.write(contentStr);
			fileWriter.close();
			return 0;
		} catch (IOException ioexception) {
			return -1;
		}
	}
}
