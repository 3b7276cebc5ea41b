/*
 * Answers a task request by finding a task file relative to where this class was loaded from and
 * returning that file's text; taskId is not used. Failures come back as text, not exceptions:
 * "<url>null</url>" when the class resource cannot be found, otherwise an <Exception> element
 * holding the exception's text.
 */
package com.lanrolin.bizsimulation;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.net.URL;

/**
 * <p>功能描述:该类为业务系统实现向nma请求采集大表任务Task。</p>
 * @Title: BizConfigMan.java
 */

public class BizConfigMan {
	private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

	/**
	 * 方法描述:该方法读取采集任务Task。
	 * @param taskId
	 * @return String
	 */
	public String getTask(String taskId) {
		try {
			String classPathName = "BizConfigMan.class";
			URL mainFileURL = getClass().getResource(classPathName);
			if (mainFileURL == null) {
				logger.info("this.getClass().getResource(" + classPathName + ") return null");
				return "<url>null</url>";
			}
			String currentlyPath = mainFileURL.getPath();
			// "%20" is turned back into a space so that a path containing spaces still names a
			// real file.
			currentlyPath = currentlyPath.replaceAll("%20", " ");
			int idxBegin = currentlyPath.indexOf("/server/");
			// A match at index 0 counts as not found. Otherwise the path is cut at a fixed offset
			// from the match: "/server/" at index 10 keeps characters 0 to 29, and the config
			// folder is appended.
			if (idxBegin > 0) {
				currentlyPath = currentlyPath.substring(0, idxBegin - 1 + 21);
				currentlyPath = currentlyPath + "/nmaCollectorConfig/";
			} else {
				// not under JBoss: the task file shipped with the code, from the working directory
				currentlyPath = "deploy/xml/";
			}
			logger.debug("currentlyPath = " + currentlyPath);

			String taskFullPath = currentlyPath + "sampleTask.xml";
			String taskXmlCont = NmaCollectorCommonFun.readFile(taskFullPath);
			return taskXmlCont;

		} catch (Exception e) {
			e.printStackTrace();
			logger.info("getTask Exception:" + e.toString());
			return "<Exception>" + e.toString() + "</Exception>";
		}
	}
}
