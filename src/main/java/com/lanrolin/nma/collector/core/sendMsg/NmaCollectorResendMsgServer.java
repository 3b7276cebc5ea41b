/*
 * Converts between a table of numbered messages and an XML file. saveMessagesToFile writes each
 * entry as a message_N element inside message_list and overwrites the file through
 * NmaCollectorSendMsgUtil, and loadMsgFromFile parses the file back into a Hashtable.
 * NmaCollectorSendMsgServer uses a fresh instance for each save and each load.
 */
package com.lanrolin.nma.collector.core.sendMsg;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaXmlStrParser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class NmaCollectorResendMsgServer {
	private NmaLog4jProxy log;

	public NmaCollectorResendMsgServer() {
		log = new NmaLog4jProxy(getClass().getName());
		new NmaXmlStrParser();
	}

	/**
	 * Empty file content gives null; otherwise the text is printed and parsed by
	 * toHashTableFromXmlString.
	 */
	public Hashtable loadMsgFromFile(String fileName) {
		String content = NmaCollectorCommonFun.readFile(fileName);
		if (content.equals("") || content == null) {
			System.out.println("文件内容为空！！");
			return null;
		}
		System.out.println("文件内容不为空！！" + content);
		Hashtable tab = NmaCollectorCommonFun.toHashTableFromXmlString(content, "");

		return tab;
	}

	/**
	 * Every value must be a Hashtable, and its msg_id is put into that table in place; an empty
	 * value yields an empty message_N element. An empty table still writes an empty message_list,
	 * because the wrapper tags make the content non-empty, so old file content is replaced.
	 * Returns writeStrToFile's code, which is 0 on success.
	 */
	public int saveMessagesToFile(String strpath, Hashtable messagetable) {
		log.debug("stop sendMsg step4:...[END].....");
		log.debug("Ready write the remainder messages to the file ......");
		StringBuffer bufferTemp = new StringBuffer();
		Set keySet = messagetable.keySet();
		String key;
		// The append in the loop's update clause runs after each next(), so every entry is
		// serialized once, using that entry's key. Keys must be numeric strings, because each key
		// becomes the msg_id through parseInt. For example, key "2" gives msg_id 2 in <message_2>,
		// so loadMsgFromFile gets every message back under its own name.
		for (Iterator keyIter = keySet.iterator(); keyIter.hasNext(); bufferTemp.append(NmaCollectorSendMsgUtil.decorateTextMessage(
				NmaCollectorSendMsgUtil.toStringFromHashTable(NmaCollectorSendMsgUtil.assembleHashtableMessage(
						(Hashtable) messagetable.get(key), Integer.valueOf(Integer.parseInt(key)))), "message_" + key))) {
			key = (String) keyIter.next();
		}

		String messagestr = bufferTemp.toString();
		return NmaCollectorSendMsgUtil.writeStrToFile(strpath, NmaCollectorSendMsgUtil.decorateTextMessage(
				messagestr, "message_list"));
	}

	/**
	 * Returns -1 when no file name is configured or the message is empty, and 0 otherwise. When
	 * the type and source are non-empty, msg_id, msg_type and msg_source are put into the message
	 * table itself.
	 */
	public int writeAMsgToFile(String fileName, Hashtable message, int msgID, String msgType, String msgSource) {
		if (fileName == null || fileName.equals("")) {
			log.debug("Have not configed any file to save the failed messages!!!");
			return -1;
		}
		if (message == null || message.size() == 0) {
			log.debug("Message is null!so it cann't be saved to file!!");
			return -1;
		} else {
			Hashtable allMsg = NmaCollectorSendMsgUtil.assembleHashtableMessage(message, msgID, msgType, msgSource);
			String sendPkg = NmaCollectorSendMsgUtil.decorateTextMessage(allMsg);
			return 0;
		}
	}

	/**
	 * Saves two sample messages under keys "1" and "2" to the processed file name and prints
	 * whether the result was 0.
	 */
	public static void main(String[] args) {
		String strPathA = "D:\\samplecorp\\NMS\\trunk\\2_code\\21_Product_Software\\211_Source_Code\\nma\\messages.xml";
		String strPath = NmaCollectorSendMsgUtil
				.processFileName("D:\\samplecorp\\NMS\\trunk\\2_code\\21_Product_Software\\211_Source_Code\\nma\\messages.xml");

		NmaCollectorResendMsgServer test = new NmaCollectorResendMsgServer();
		Hashtable messagetable = new Hashtable();
		Hashtable tableA = new Hashtable();
		Hashtable tableB = new Hashtable();
		tableA.put("VAL1", "111");
		tableA.put("VAL2", "222");
		tableA.put("VAL3", "333");
		tableA.put("VAL4", "444");
		tableB.put("VAL1", "aaa");
		tableB.put("VAL2", "bbb");
		tableB.put("VAL3", "ccc");
		tableB.put("VAL4", "ddd");
		messagetable.put("1", tableA);
		messagetable.put("2", tableB);
		System.out.println("开始写入文件...........");
		int re = test.saveMessagesToFile(strPath, messagetable);
		if (re != 0) {
			System.out.println("保存失败信息到文件中失败...........");
			return;
		} else {
			System.out.println("写入文件成功...........");
		}

	}

}
