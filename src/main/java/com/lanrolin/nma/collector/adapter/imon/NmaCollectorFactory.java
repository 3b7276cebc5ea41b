/*
 * Builds the collector adapter for one monitor configuration from its type id, subtype id, monitor
 * id and login mode, and returns null when no rule matches. createAdapter first settles a protocol
 * string. It then walks one if/else chain of monitor types, narrows by subtype or by substrings of
 * the monitor id, and finally picks the SNMP, WMI, SSH or TELNET variant of the matching adapter.
 * The configuration object is handed unchanged to the chosen adapter's constructor, and no state
 * is kept between calls.
 */
package com.lanrolin.nma.collector.adapter.imon;

import com.lanrolin.nma.collector.adapter.imon.custom.snmp.NmaCollectorCustomSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.devroute.NmaCollectorDevRouteSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.devroute.NmaCollectorDevRouteSshAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.devroute.NmaCollectorDevRouteTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.devroute.NmaCollectorDevRouteWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.NmaCollectorHardwareListSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.NmaCollectorHardwareListSshAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.NmaCollectorHardwareListTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.NmaCollectorHardwareListWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.processor.NmaCollectorProcessorNumberSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.processor.NmaCollectorProcessorNumberSshAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.processor.NmaCollectorProcessorNumberTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.hardware.processor.NmaCollectorProcessorNumberWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.iptable.NmaCollectorIpAddrTableSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.iptable.NmaCollectorIpAddrTableSshAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.iptable.NmaCollectorIpAddrTableTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.iptable.NmaCollectorIpAddrTableWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.ping.NmaCollectorDevicePingAdaptor;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorInsSoftwareListSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorInsSoftwareListSshAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorInsSoftwareListTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.device.software.NmaCollectorInsSoftwareListWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface.NmaCollectorIfInfSnmpAdaptor;
import com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface.NmaCollectorIfInfSshAdaptor;
import com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface.NmaCollectorIfInfTelnetAdaptor;
import com.lanrolin.nma.collector.adapter.imon.ifinterface.ifinterface.NmaCollectorIfInfWmiAdaptor;
import com.lanrolin.nma.collector.adapter.imon.resource.hostresource.NmaCollectorHostResourceSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.resource.hostresource.NmaCollectorHostResourceWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.resource.hostresource.NmaCollectorLinuxHostResourceSSHAdapter;
import com.lanrolin.nma.collector.adapter.imon.resource.hostresource.NmaCollectorLinuxHostResourceTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.service.srvnet.NmaCollectorSrvNetAdapter;
import com.lanrolin.nma.collector.adapter.imon.service.srvprocess.NmaCollectorSrvProcessSnmpAdapter;
import com.lanrolin.nma.collector.adapter.imon.service.srvprocess.NmaCollectorSrvProcessSshAdapter;
import com.lanrolin.nma.collector.adapter.imon.service.srvprocess.NmaCollectorSrvProcessTelnetAdapter;
import com.lanrolin.nma.collector.adapter.imon.service.srvprocess.NmaCollectorSrvProcessWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.service.srvwin.NmaCollectorSrvWinWmiAdapter;
import com.lanrolin.nma.collector.adapter.imon.url.url.NmaCollectorHttpURLAdaptor;

/**
 * Has no fields, and createAdapter is static, so callers use it without creating an instance.
 */
public class NmaCollectorFactory {
	/**
	 * Expects monitor id and type id to be non-null, and subtype id wherever a branch reads it.
	 * Login mode must be non-null when the id starts with "CMD", because protocol.equals is then
	 * called on it. Each indexOf(...) > 0 test matches only after the first character, so an id
	 * that begins with the searched text fails that test.
	 */
	public static INmaCollectorAdapterInf createAdapter(NmaCollectorMonitorCfg cfg) {
		// An empty protocol equals none of the protocol names, so the adapter choice then rests
		// only on "_SNMP", "_WMI", "_SSH" or "_TELNET" appearing in the monitor id.
		String protocol = "";
		
		// 取协议
		if(cfg.getMonitor_id().startsWith("CMD")) {
			// Only ids beginning with "CMD" take their protocol from the login mode; for example
			// "CMD_HARDWARE_QUERY" with login mode "TELNET" sets protocol to "TELNET".
			protocol = cfg.getLogin_mode();
		}
		
		// Type checks run in this order and the first match wins, so an id containing "OCESS" or
		// "INTERFACE" goes to those branches even when its type is DEVICE. A RESOURCE config
		// matching none of the four protocols leaves the chain and reaches the final return null.
		if(cfg.getMon_type_id().equals("RESOURCE")) {
			if(protocol.equals("WMI") ||(cfg.getMonitor_id().indexOf("_WMI") > 0)) {
				return new NmaCollectorHostResourceWmiAdapter(cfg);
			}
			else if((protocol.equals("SNMP") )|| (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
				return new NmaCollectorHostResourceSnmpAdapter(cfg);
			}
			else if((protocol.equals("SSH")) || (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
				return new NmaCollectorLinuxHostResourceSSHAdapter(cfg);
			}
			else if ((protocol.equals("TELNET")) || (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
				return new NmaCollectorLinuxHostResourceTelnetAdapter(cfg);
			}
		}
		else if(cfg.getMon_type_id().equals("FLOW")) {
		}
		else if(cfg.getMon_type_id().equals("APPLICATION")) {
		
		}
		else if(cfg.getMon_type_id().equals("SERVICES")
				|| (cfg.getMonitor_id().indexOf("SERVICES") > 0)
				|| ((cfg.getMonitor_id().indexOf("OCESS") > 0)
					&& (cfg.getMonitor_id().indexOf("OCESSOR_NUMBER") < 0))) {
			// Processor-count ids hold "OCESS" too; they go on to the hardware branch below.
			// SRV_NET accepts only these three exact ids; any other SRV_NET id returns null.
			if(cfg.getMon_subtype_id().equals("SRV_NET")) {
				// No protocol is consulted for these ids; all three get the same adapter.
				if(cfg.getMonitor_id().equals("SERVICES_ORACLE")
						|| cfg.getMonitor_id().equals("SERVICES_TELNET")
						|| cfg.getMonitor_id().equals("SERVICES_CUSTOM")) {
					return new NmaCollectorSrvNetAdapter(cfg);
				}
			}
			else if(cfg.getMon_subtype_id().equals("SRV_WIN")
					&& (cfg.getMonitor_id().startsWith("WINSERVICES_SERVICE")
						|| cfg.getMonitor_id().startsWith("CMD_WINSERVICES_SERVICE_QUERY"))) {
				// Needs both the SRV_WIN subtype and one of the two prefixes; no protocol test is
				// made, so this adapter is returned whatever the login mode.
				return new NmaCollectorSrvWinWmiAdapter(cfg);
			}
			else if((cfg.getMon_subtype_id().equals("SRV_PROCESS"))
					|| (cfg.getMonitor_id().indexOf("OCESS") > 0)) {
				// Worked case: type SERVICES, id "CMD_PROCESS_QUERY", login mode "SSH" gives
				// protocol "SSH". "OCESS" is found at index 6, the SNMP and WMI tests fail, and
				// the SSH process adapter is returned.
				if ((cfg.getMonitor_id().indexOf("PROCESS_QUERY") >= 0)
						|| (cfg.getMonitor_id().indexOf("PROCESS_STATE") >= 0)
						|| (cfg.getMonitor_id().indexOf("OCESS") > 0)) {
					// Protocols are tried in the order SNMP, WMI, SSH, TELNET, so an id naming two
					// of them gets the first in this order.
					if( protocol.equals("SNMP") || (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorSrvProcessSnmpAdapter(cfg);
					}
					else if(protocol.equals("WMI") || (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorSrvProcessWmiAdapter(cfg);
					}
					else if(protocol.equals("SSH") || (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorSrvProcessSshAdapter(cfg);
					}
					else if(protocol.equals("TELNET") || (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorSrvProcessTelnetAdapter(cfg);
					}
				}
					
				// Ids containing "OCESS_NUMBER" map to the same four process adapters, with the
				// same tests in the same order.
				if(cfg.getMonitor_id().indexOf("OCESS_NUMBER") >= 0) {
					if(protocol.equals("SNMP")||(cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorSrvProcessSnmpAdapter(cfg);
					}
					else if(protocol.equals("WMI") || (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorSrvProcessWmiAdapter(cfg);
					}
					else if(protocol.equals("SSH") || (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorSrvProcessSshAdapter(cfg);
					}
					else if(protocol.equals("TELNET")|| (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorSrvProcessTelnetAdapter(cfg);
					}
				}
			}
			// Every path in the services branch that has not returned ends here, so a config
			// caught by the services condition is never tried against the later types.
			return null;
		}
		else if((cfg.getMon_type_id().equals("INTERFACE"))
				|| (cfg.getMonitor_id().indexOf("INTERFACE") > 0)) {
			// The INTERFACE type or an "INTERFACE" id enters; the subtype test is then only an
			// alternative to the same id check.
			if ((cfg.getMon_subtype_id().equals("IF_INTERFACE"))
					|| (cfg.getMonitor_id().indexOf("INTERFACE") > 0)) {
				// "IF_INTERFACE" does not start with "CMD", so without this step its protocol
				// would stay empty and, having no protocol suffix, it would get no adapter. With
				// login mode "WMI" it gets the WMI interface adaptor.
				if ((cfg.getMonitor_id().equals("IF_INTERFACE"))) {
					protocol = cfg.getLogin_mode();
				}
				
				// Same precedence as the process adapters: SNMP, then WMI, SSH, TELNET.
				if(protocol.equals("SNMP") || (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
					return new NmaCollectorIfInfSnmpAdaptor(cfg);
				}
				else if(protocol.equals("WMI") || (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
					return new NmaCollectorIfInfWmiAdaptor(cfg);
				}
				else if(protocol.equals("SSH") || (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
					return new NmaCollectorIfInfSshAdaptor(cfg);
				}
				else if(protocol.equals("TELNET") || (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
					return new NmaCollectorIfInfTelnetAdaptor(cfg);
				}
			}
			// Interface configs with no recognised protocol end here.
			return null;
		}
		else if((cfg.getMon_type_id().equals("URL"))
				|| (cfg.getMonitor_id().indexOf("URL") > 0)) {
			// Only subtype URL_URL together with the exact id "HTTP_URL" yields an adapter; any
			// other config in the URL branch gets null.
			if(cfg.getMon_subtype_id().equals("URL_URL")) {
				if(cfg.getMonitor_id().equals("HTTP_URL")) {
					return new NmaCollectorHttpURLAdaptor(cfg);
				}
			}
			return null;
		}
		else if(cfg.getMon_type_id().equals("EVENTLOG")) {
		}
		else if(((cfg.getMon_type_id().equals("CUSTOM"))
				|| (cfg.getMonitor_id().indexOf("CUSTOM") > 0))
				&& cfg.getMon_subtype_id().equals("CUSTOM_SNMP")
				&& cfg.getMonitor_id().equals("CUSTOM_SNMP")) {
			// The id must equal "CUSTOM_SNMP", where "CUSTOM" sits at index 0, so the indexOf test
			// is false and in effect the type must be CUSTOM. No protocol test is made. A CUSTOM
			// config failing this check goes on to the DEVICE test.
			return new NmaCollectorCustomSnmpAdapter(cfg);
		}
		else if((cfg.getMon_type_id().equals("DEVICE"))
			|| (cfg.getMonitor_id().indexOf("HARDWARE") > 0)
			|| (cfg.getMonitor_id().indexOf("HARDWARE") > 0)
			|| (cfg.getMonitor_id().indexOf("SOFTWARE") > 0)
			|| (cfg.getMonitor_id().indexOf("ROUTE") > 0)
			|| (cfg.getMonitor_id().indexOf("IPADDR_TABLE_QUERY") >= 0)) 
		{
			// Also looks at the type id. An id containing both HARDWARE and SOFTWARE or ROUTE is
			// handled here and never reaches the software or route branch.
			if ((cfg.getMon_type_id().indexOf("HARDWARE") > 0)
					|| (cfg.getMonitor_id().indexOf("HARDWARE") > 0)) {
				// The processor-count adapters apply only to ids containing "OCESSOR_NUMBER".
				// WMI is tested last, after SNMP, SSH, TELNET.
				if (cfg.getMonitor_id().indexOf("OCESSOR_NUMBER") >= 0) {
					if (protocol.equals("SNMP")
							|| (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorProcessorNumberSnmpAdapter(cfg);
					} else if (protocol.equals("SSH")
							|| (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorProcessorNumberSshAdapter(cfg);
					} else if (protocol.equals("TELNET")
							|| (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorProcessorNumberTelnetAdapter(cfg);
					} else if (protocol.equals("WMI")
							|| (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorProcessorNumberWmiAdapter(cfg);
					}
				}
				
				// Worked case: type DEVICE, id "CMD_HARDWARE_QUERY", login mode "TELNET". It
				// matches no earlier type, "HARDWARE" is at index 4, "OCESSOR_NUMBER" is absent,
				// and the SNMP, WMI and SSH tests fail, so the TELNET hardware-list adapter is
				// returned.
				if (cfg.getMonitor_id().indexOf("CMD_HARDWARE_QUERY") >= 0) {
					if (protocol.equals("SNMP")
							|| (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorHardwareListSnmpAdapter(cfg);
					} else if (protocol.equals("WMI")
							|| (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorHardwareListWmiAdapter(cfg);
					} else if (protocol.equals("SSH")
							|| (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorHardwareListSshAdapter(cfg);
					} else if (protocol.equals("TELNET")
							|| (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorHardwareListTelnetAdapter(cfg);
					}
				}
			} 
			else if (cfg.getMon_subtype_id().equals("DEV_SOFTWARE")
					|| cfg.getMonitor_id().indexOf("SOFTWARE") > 0) {
				// Only ids containing "SOFTWARE_INS_QUERY" get a software-list adapter; other
				// software ids fall to the branch's return null.
				if (cfg.getMonitor_id().indexOf("SOFTWARE_INS_QUERY") >= 0) {
					if (protocol.equals("SNMP")
							|| (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorInsSoftwareListSnmpAdapter(cfg);
					} else if (protocol.equals("WMI")
							|| (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorInsSoftwareListWmiAdapter(cfg);
					} else if (protocol.equals("SSH")
							|| (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorInsSoftwareListSshAdapter(cfg);
					} else if (protocol.equals("TELNET")
							|| (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorInsSoftwareListTelnetAdapter(cfg);
					}
				}
			}
			else if (cfg.getMon_subtype_id().equals("DEV_ROUTE")
					|| cfg.getMonitor_id().indexOf("ROUTE") > 0
					|| cfg.getMonitor_id().indexOf("IPADDR_TABLE_QUERY") >= 0) {
				// Route ids and IP address table ids share this branch. "HOST_ROUTE_QUERY" is
				// tested first, then "CMD_IPADDR_TABLE_QUERY".
				if (cfg.getMonitor_id().indexOf("HOST_ROUTE_QUERY") >= 0) {
					if (protocol.equals("SNMP")
							|| (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorDevRouteSnmpAdapter(cfg);
					} else if (protocol.equals("WMI")
							|| (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorDevRouteWmiAdapter(cfg);
					} else if (protocol.equals("SSH")
							|| (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorDevRouteSshAdapter(cfg);
					} else if (protocol.equals("TELNET")
							|| (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorDevRouteTelnetAdapter(cfg);
					}
				}
				
				// Uses >= 0, as the outer DEVICE test does for "IPADDR_TABLE_QUERY", so an id that
				// starts with this text still matches.
				if (cfg.getMonitor_id().indexOf("CMD_IPADDR_TABLE_QUERY") >= 0) {
					if (protocol.equals("SNMP")
							|| (cfg.getMonitor_id().indexOf("_SNMP") > 0)) {
						return new NmaCollectorIpAddrTableSnmpAdapter(cfg);
					} else if (protocol.equals("WMI")
							|| (cfg.getMonitor_id().indexOf("_WMI") > 0)) {
						return new NmaCollectorIpAddrTableWmiAdapter(cfg);
					} else if (protocol.equals("SSH")
							|| (cfg.getMonitor_id().indexOf("_SSH") > 0)) {
						return new NmaCollectorIpAddrTableSshAdapter(cfg);
					} else if (protocol.equals("TELNET")
							|| (cfg.getMonitor_id().indexOf("_TELNET") > 0)) {
						return new NmaCollectorIpAddrTableTelnetAdapter(cfg);
					}
				}
			}
			else if (cfg.getMon_subtype_id().equals("DEV_PING")) {
				// Ping needs both the subtype and the id to equal "DEV_PING"; no protocol is
				// tested.
				if (cfg.getMonitor_id().equals("DEV_PING")) {
					return new NmaCollectorDevicePingAdaptor(cfg);
				}
			}
			// Any config entering the DEVICE branch for which no sub-branch returned ends here.
			return null;
		}
		
		// Reached by type branches without a return of their own, by RESOURCE configs with no
		// protocol match, and by configs that match no branch at all.
		return null;
	}
	
}
