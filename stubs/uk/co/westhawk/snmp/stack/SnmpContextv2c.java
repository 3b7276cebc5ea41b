// Replacement for the westhawk SNMP stack's SnmpContextv2c: an SNMPv2c session, done by snmp4j.
package uk.co.westhawk.snmp.stack;

import java.io.IOException;

import org.snmp4j.mp.SnmpConstants;

public class SnmpContextv2c extends SnmpContext {
	public SnmpContextv2c(String host, int port) throws IOException {
		super(host, port);
	}

	protected int version() {
		return SnmpConstants.version2c;
	}
}
