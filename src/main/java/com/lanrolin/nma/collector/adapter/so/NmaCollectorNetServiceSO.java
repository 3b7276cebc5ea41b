/*
 * Network-service probe session: initParameters ignores its input and returns 0.
 * doOperationByCmdConfig reads IP and port from the command config's "params" table and builds a
 * NmaCollectorNetServiceDO for that address. It copies the result's "status" and "interval" into
 * response→message→netService, as "status" and "echoTime".
 */
package com.lanrolin.nma.collector.adapter.so;

import com.lanrolin.nma.collector.adapter.common.NmaCollectorAdapterInputParameter;
import com.lanrolin.nma.collector.adapter.drvobj.NmaCollectorNetServiceDO;
import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;

import java.util.Hashtable;

public class NmaCollectorNetServiceSO extends NmaCollectorSOBase {
	public int initParameters(NmaCollectorAdapterInputParameter parameter) {
		return 0;
	}

	public Hashtable doOperationByCmdConfig(String ipAddress, Hashtable cmdConfig) {
		Hashtable response = new Hashtable();
		String IP = (String) ((Hashtable) cmdConfig.get("params")).get("IP");
		int port = NmaCollectorCommonFun.toIntFromObject((String) ((Hashtable) cmdConfig.get("params")).get("port"));
		NmaCollectorNetServiceDO ndo = new NmaCollectorNetServiceDO(IP, port);
		Hashtable result = ndo.getResult(null);

		Hashtable message = new Hashtable();
		response.put("message", message);

		Hashtable netService = new Hashtable();
		message.put("netService", netService);
		netService.put("status", (String) result.get("status"));
		netService.put("echoTime", (String) result.get("interval"));

		return response;
	}

	public static void main(String[] args) {

	}
}
