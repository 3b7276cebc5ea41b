/*
 * Reads the monitor XML from README.md and runs the adapter test main with it while System.out is
 * captured. It then checks that the printed result holds a first record with a VAL1 under
 * RES_MEM_SNMP and NmaCollectorVersionImonSO.
 */
package com.lanrolin.nma.collector.adapter.imon;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The imon adapter main with the README's example: an RES_MEM_SNMP monitor on snmpd (127.0.0.1:1161). */
public class NmaCollectorAdapterMainTest
{
	@Test
	public void readmeMonitorIsQueriedInTheCollectorsTaskFormAndItsRecordsPrinted() throws Exception
	{
		String readme = new String(Files.readAllBytes(Paths.get("README.md")), "UTF-8");
		// The +1 skips the opening quote and the +7 keeps the whole closing </root> tag, so the
		// argument is exactly the XML between the two quotes.
		String monitor = readme.substring(readme.indexOf("'<root>") + 1, readme.indexOf("</root>'") + 7);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			NmaCollectorAdapterTest.main(new String[] { monitor });
		}
		finally
		{
			// Restores the real stream even when main throws, so later tests and the assert
			// message print normally.
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().matches("(?s).*RES_MEM_SNMP=\\{NmaCollectorVersionImonSO=\\{REC1=\\{.*VAL1=.*"));
	}
}
