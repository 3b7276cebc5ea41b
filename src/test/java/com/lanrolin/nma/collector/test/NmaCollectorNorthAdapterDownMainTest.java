/*
 * Copies src/main/resources/imon into a temporary directory and runs
 * NmaCollectorNorthAdapterDownTest.main on that copy for PORT_CHECK, pointed at a closed port. It
 * then reads back the workbooks the run leaves behind: the single result workbook, the
 * processing-rule sheet, and the day's mail queue under root/EMailACDAgent.
 */
package com.lanrolin.nma.collector.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.emacd.agent.EMACDAgent;
import com.lanrolin.nma.collector.common.ExcelUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;

/** The IMON down test main on a copy of src/main/resources/imon: result workbook, processing rule, mail queue. */
public class NmaCollectorNorthAdapterDownMainTest
{
	@Test
	public void downMainWritesTheResultAppliesTheRuleAndQueuesTheMail() throws Exception
	{
		Path root = Files.createTempDirectory("nma-imon-down");
		Path imon = root.resolve("imon");
		// Files.walk yields the source directory first and each parent before its children.
		// Copying a directory makes an empty one, so every file's parent exists by the time the
		// file is copied.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/resources/imon")))
		{
			for (Path f : (Iterable<Path>)files::iterator)
				Files.copy(f, imon.resolve(Paths.get("src/main/resources/imon").relativize(f).toString()));
		}
		// Binding port 0 and closing it at once leaves a free port that refuses connections, so
		// the check fails.
		ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		closed.close();

		// the task checks a closed port; the rule of the workbook mails a FAIL
		NmaCollectorNorthAdapterDownTest.main(new String[] { "deploy/xml", imon.toString(), "imon-task.xml", "PORT_CHECK",
			"port=" + closed.getLocalPort() + ";" });

		File[] results = imon.resolve("result").toFile().listFiles();
		assertEquals(1, results.length);
		// Row 0 holds the headers, and the status column is found by its name rather than by
		// position.
		String[][] result = ExcelUtil.readExcelToTable(results[0].getPath(), "PORT_CHECK");
		assertTrue(Arrays.asList(result[0]).contains("status"));
		assertEquals("FAIL", result[1][Arrays.asList(result[0]).indexOf("status")]);

		String[][] rules = ExcelUtil.readExcelToTable(imon.resolve("processing/resultsProcessingConfFile.xls").toString(), "resultsProcessingConf");
		assertEquals("0-1", rules[1][10]);

		// The queue file name carries ExcelUtil.getDayDescription(), matching the day the run
		// wrote it. The two rows expected are the header and one queued mail.
		String[][] mail = ExcelUtil.readExcelToTable(root + "/EMailACDAgent/queue.send/IMON.PORT_CHECK/IMON.PORT_CHECK.queue.send."
			+ ExcelUtil.getDayDescription() + ".xls", "queue.send");
		assertEquals(2, mail.length);
		assertEquals("IMON", mail[1][EMACDAgent.colindex_appId]);
		assertEquals("[IMON] port check status (PORT_CHECK)FAIL", mail[1][EMACDAgent.colindex_title]);
		assertEquals("html", mail[1][EMACDAgent.colindex_contentstytle]);
		assertTrue(mail[1][EMACDAgent.colindex_content].contains("FAIL"));
	}
}
