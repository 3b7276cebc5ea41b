/*
 * Management interface through which a JBoss service bean offers task add, edit, delete, query and
 * reload calls and receives configuration changes, all exchanging Hashtables.
 */
package com.lanrolin.nma.collector.appinterface.configInterface.mbean;

import java.io.Serializable;
import java.util.Hashtable;

import org.jboss.system.ServiceMBean;

public interface NmaCollectorInterfaceConfigManageMBean extends
		Serializable, ServiceMBean {

	public Hashtable reLoadTaskNotification(Hashtable args);

	public Hashtable addTask(Hashtable args);

	public Hashtable editTask(Hashtable args);

	public Hashtable delTask(Hashtable args);

	public Hashtable getTask(Hashtable args);

	public int configChangeNotification(Hashtable args);
}
