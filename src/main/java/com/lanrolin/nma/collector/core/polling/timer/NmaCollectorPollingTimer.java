/*
 * Timer callback that takes a polling server from the inherited param table under "bo" and an
 * action name under "function", and runs that action on the server; an unknown action or a "bo"
 * that is not a polling server stops the timer.
 */
package com.lanrolin.nma.collector.core.polling.timer;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.timer.NmaCollectorTimerBase;
import com.lanrolin.nma.collector.core.polling.NmaCollectorPollingServer;

public class NmaCollectorPollingTimer extends NmaCollectorTimerBase {

	@SuppressWarnings("unchecked")
	public NmaCollectorPollingTimer() {
		new NmaLog4jProxy(this.getClass().getName());
	}

	@SuppressWarnings("unchecked")
	public void onTimer() {

		try {

			if (param == null) {
				stop();
			}

			if (param.get("bo") == null) {
				stop();
			}

			if (param.get("bo") instanceof NmaCollectorPollingServer == false) {
				stop(); // 未取得bo.停止
				return;
			}

			NmaCollectorPollingServer nmaCollectorPollingServer = (NmaCollectorPollingServer) param.get("bo");

			if (param.get("function") == null) {
				stop();
			}

			// After a getPollingTask run the interval is set to 60000 ms whatever the call
			// returns.
			if (param.get("function").equals("getPollingTask")) {
				if (nmaCollectorPollingServer.getPollingTask() == 0) {
					setTimerinterval(60000);
				} else {
					setTimerinterval(60000);
				}

			} else if (param.get("function").equals("staticTaskToDynamicTask")) {
				nmaCollectorPollingServer.staticTaskToDynamicTask();
			} else {
				stop();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
