/*
 * Exposes the task operations as a JBoss service bean by delegating to one
 * NmaCollectorInterfaceConfigManageServer held in configServer. startService builds that server
 * and loads its configuration. If startService has not run, the other operations create an
 * unconfigured server on first use, so calls made before start take the non-proxy routes.
 * reLoadTaskNotification bypasses the server and forwards straight to NmaCollectorConfigManage.
 */
package com.lanrolin.nma.collector.appinterface.configInterface.mbean;

import com.lanrolin.nma.collector.appinterface.configInterface.NmaCollectorInterfaceConfigManageServer;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;
import com.lanrolin.nma.collector.common.NmaMBeanProxy;

import java.util.Hashtable;

import org.jboss.system.ServiceMBeanSupport;

public class NmaCollectorInterfaceConfigManage extends ServiceMBeanSupport
		implements NmaCollectorInterfaceConfigManageMBean {

	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());

	private NmaCollectorInterfaceConfigManageServer configServer;

	public NmaCollectorInterfaceConfigManage() {

	}

	public void startService() {
		logger.info("NmaCollectorInterfaceConfigManageMBean startService  begin.");
		configServer = new NmaCollectorInterfaceConfigManageServer();
		// The returned status is ignored, so the service starts even when no configuration could
		// be loaded.
		configServer.getConfig();
		logger
				.info("NmaCollectorInterfaceConfigManageMBean startService finshed.");
	}

	public void stopService() {
		logger.info("NmaCollectorInterfaceConfigManageMBean stopService  begin.");
		logger.info("NmaCollectorInterfaceConfigManageMBean stopService  finshed.");
	}

	/**
	 * Unlike the task methods, the arguments reach the configuration bean unchanged, with no
	 * collector-id check or proxy routing.
	 */
	public Hashtable reLoadTaskNotification(Hashtable args) {
		logger.debug("进入NmaCollectorInterfaceConfigManage taskChangeNotification方法");
		NmaMBeanProxy nmaMBeanProxy = new NmaMBeanProxy(
				"com.lanrolin.nma.mbean:service=NmaCollectorConfigManage", "",
				"", "");
		Hashtable rv = (Hashtable) nmaMBeanProxy.callOnlyHashtable(
				"reLoadTaskNotification", args);
		return rv;
	}

	public Hashtable addTask(Hashtable args) {
		logger.debug("进入NmaCollectorInterfaceConfigManage 调用addTask方法");
		if (configServer == null) {
			configServer = new NmaCollectorInterfaceConfigManageServer();
		}
		Hashtable rv = configServer.addTask(args);

		// An empty reply is turned into null, so callers get the same value for no reply and an
		// empty reply; delTask, editTask and getTask do the same.
		if (rv == null || rv.size() == 0) {
			return null;
		} else {
			return rv;
		}
	}

	public Hashtable delTask(Hashtable args) {
		logger.debug("进入NmaCollectorInterfaceConfigManage 调用delTask方法");
		if (configServer == null) {
			configServer = new NmaCollectorInterfaceConfigManageServer();
		}
		logger.debug(args);
		Hashtable rv = configServer.delTask(args);

		if (rv == null || rv.size() == 0) {
			return null;
		} else {
			return rv;
		}
	}

	public Hashtable editTask(Hashtable args) {
		logger.debug("进入NmaCollectorInterfaceConfigManage 调用editTask方法");
		if (configServer == null) {
			configServer = new NmaCollectorInterfaceConfigManageServer();
		}
		Hashtable rv = configServer.editTask(args);

		if (rv == null || rv.size() == 0) {
			return null;
		} else {
			return rv;
		}
	}

	public Hashtable getTask(Hashtable args) {
		logger.debug("进入NmaCollectorInterfaceConfigManage 调用getTask方法");
		if (configServer == null) {
			configServer = new NmaCollectorInterfaceConfigManageServer();
		}
		Hashtable rv = configServer.getTask(args);

		if (rv == null || rv.size() == 0) {
			return null;
		} else {
			return rv;
		}
	}

	/**
	 * Pushes a new configuration into the server and passes its 0 or -1 status back unchanged.
	 */
	public int configChangeNotification(Hashtable args) {
		logger
				.debug("进入NmaCollectorInterfaceConfigManage 调用configChangeNotification方法");
		if (configServer == null) {
			configServer = new NmaCollectorInterfaceConfigManageServer();
		}
		return configServer.configChangeNotification(args);
	}
}
