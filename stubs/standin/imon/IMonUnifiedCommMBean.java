/*
 * Stand-in for the IMON management server's unified communication service: its management
 * interface, the two operations the IMON north adapter (NmaCollectorNorthAdapterUp) calls.
 */
package standin.imon;

import java.util.Hashtable;

public interface IMonUnifiedCommMBean
{
	/** The collector's tasks, keyed by task id; called as getConfig(collectorId, "", ""). */
	public Hashtable getConfig(String collectorId, String arg1, String arg2);

	/** One collection result: "POLL", the task's original info by task id, the result (STATE, DESCRIBE, VALUES...). */
	public int msgNotification(String msgState, Hashtable monitorInfo, Hashtable statusMessage);
}
