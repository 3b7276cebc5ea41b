package com.lanrolin.emacd.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolin.nma.collector.common.ExcelUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EMACDAgentTest
{
	/** A received mail row, as the mail side leaves it in queue.receive, whose reader column names the processing class. */
	private static String[] receivedRow(String emailId, String reader)
	{
		// Every column starts as "-", so only the four columns set below carry meaning.
		String[] row = new String[EMACDAgent.excelTitle.length];
		for (int i = 0; i < row.length; i++)
			row[i] = "-";
		row[EMACDAgent.colindex_appId] = "IMON";
		row[EMACDAgent.colindex_itemId] = "PORT_CHECK";
		row[EMACDAgent.colindex_emailId] = emailId;
		row[EMACDAgent.colindex_reader] = reader;
		return row;
	}

	@Test
	public void readEmailInBoxHandsEachNewRowToItsProcessingClassOnce() throws Exception
	{
		File folder = Files.createTempDirectory("emacd").toFile();
		// The week description is part of the file name, so the queue must be written under the
		// name the agent reads for the current week.
		String queue = folder + "/queue.receive/IMON.PORT_CHECK/IMON.PORT_CHECK.queue.receive." + ExcelUtil.getWeekDescription() + ".xls";
		new File(queue).getParentFile().mkdirs();
		// The title row comes first. The deal record therefore holds one title row plus one row
		// per mail, which is the 3 asserted below.
		ExcelUtil.write(queue, "queue.receive", EMACDAgent.excelTitle);
		ExcelUtil.append(queue, "queue.receive", receivedRow("mail-1", "POP3:" + ProcessingClassSample.class.getName()));
		// a reader naming a class that is no IEMACDAgentReceiveProcessing fails, and stays open for a retry
		ExcelUtil.append(queue, "queue.receive", receivedRow("mail-2", "POP3:java.lang.String"));

		EMACDAgent agent = EMACDAgent.getInstance(folder.getPath());
		agent.setEmailACDAgentFolder(folder.getPath());
		// The return value counts only successfully handled rows, so mail-2 does not add to it.
		assertEquals(1, agent.readEmailInBox("IMON", "PORT_CHECK"));

		String[][] record = ExcelUtil.readExcelToTable(folder + "/queue.receive/IMON.PORT_CHECK/IMON.PORT_CHECK.receive.deal.record."
			+ ExcelUtil.getWeekDescription() + ".xls", "receive.deal.record");
		assertEquals(3, record.length);
		// The mark starts with "0," for a handled row and "-1," for a failed one.
		assertTrue(record[1][EMACDAgent.colindex_mark], record[1][EMACDAgent.colindex_mark].startsWith("0,"));
		assertTrue(record[2][EMACDAgent.colindex_mark], record[2][EMACDAgent.colindex_mark].startsWith("-1,"));
		// the processed row is not handed on again; the failed one is, and fails again
		assertEquals(0, agent.readEmailInBox("IMON", "PORT_CHECK"));
	}
}
