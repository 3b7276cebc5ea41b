/*
 * Runs one job per timer tick, chosen by the "function" entry of the inherited param table.
 * "getReportConfig" reloads configuration through the NmaCollectorReportServer stored under "bo".
 * "clientAdAutoConn" reconnects the auto-connect socket clients of the
 * NmaCollectorReportAdapterMan stored under "reportAdMan". A missing entry, or a "bo" of the wrong
 * type, logs and stops the timer, while an unknown function or an exception is only logged and the
 * timer keeps running.
 */
package com.lanrolin.nma.collector.core.report.timer;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.timer.NmaCollectorTimerBase;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportAdapterMan;
import com.lanrolin.nma.collector.core.report.NmaCollectorReportServer;
import com.lanrolin.nma.collector.core.report.client.socket.NmaCollectorReportAdapterSocketClientBase;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class NmaCollectorReportTimer extends NmaCollectorTimerBase {

	private NmaLog4jProxy log;

	public NmaCollectorReportTimer() {

		log = new NmaLog4jProxy(getClass().getName());
	}

	public void onTimer() {

		if (param == null) {
			log.error("param of Timer is null. stop Report Timer. ");
			stop();
			return;
		}
		if (param.get("bo") == null) {
			log.error("param of Timer get(\"bo\") is null. stop Report Timer. ");
			stop();
			return;
		}
		if (!(param.get("bo") instanceof NmaCollectorReportServer)) {
			log.error((new StringBuilder("param of Timer get(\"bo\")[")).append(param.get("bo").toString()).append(
					"] isnot the instance of NmaCollectorReportServer. stop Report Timer. ").toString());
			stop();
			return;
		}

		try {
			NmaCollectorReportServer nmaReport = (NmaCollectorReportServer) param.get("bo");
			if (param.get("function") == null) {
				log.error("param of Timer get(\"function\") is null. stop Report Timer. ");
				stop();
				return;
			}
			// The interval becomes 60000 whether getConfig succeeds or returns a negative code, so
			// a failed load is retried on the same schedule as a good one.
			if (param.get("function").equals("getReportConfig")) {
				int retVal = nmaReport.getConfig();
				if (retVal >= 0) {
					setTimerinterval(60000);
					return;
				} else {
					setTimerinterval(60000);
					return;
				}
			}
			if (param.get("function").equals("clientAdAutoConn")) {
				if (param.get("reportAdMan") == null) {
					log.error("param of Timer get(\"reportAdMan\") is null. stop Report Timer. ");
					stop();
					return;
				}
				// A value of another type throws ClassCastException here, which the catch below
				// only logs instead of stopping the timer.
				NmaCollectorReportAdapterMan reportAdMan = (NmaCollectorReportAdapterMan) param.get("reportAdMan");

				Hashtable adapterTab = reportAdMan.getAdapterTab();
				if (adapterTab != null) {
					Set adapterTabKeySet = adapterTab.keySet();
					Iterator iterator = adapterTabKeySet.iterator();
					do {
						if (!iterator.hasNext())
							break;
						Object obj = iterator.next();
						// Only socket client adapters whose client has auto-connect on are
						// reconnected; other adapter types are skipped.
						if (adapterTab.get(obj) instanceof NmaCollectorReportAdapterSocketClientBase) {
							NmaCollectorReportAdapterSocketClientBase adapterIns = (NmaCollectorReportAdapterSocketClientBase) adapterTab.get(obj);
							if (adapterIns.getSocketClient().isAutoConnect()) {
								int retVal = adapterIns.getSocketClient().autoConnection();
								// A positive result counts as success and is logged unless it is
								// 10; zero or a negative value logs the client's ID, address, port
								// and return code.
								if (retVal > 0) {
									if (retVal != 10)
										log.info("socket client[" + adapterIns.getSocketClient().getID()
												+ "] auto-reconnect successfully. ");
								} else
									log.error("socket client[" + adapterIns.getSocketClient().getID()
											+ "] fail to auto-reconnect to server["
											+ adapterIns.getSocketClient().getIP() + ":"
											+ adapterIns.getSocketClient().getPort() + "], return [" + retVal + "]. ");
							}
						}
					} while (true);
				}
				return;
			}
			log.info("param of Timer get(\"function\")[" + param.get("function").toString() + "] is invalid. ");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("onTimer Exception: [" + e.toString() + "]! ");
		}
	}
}
