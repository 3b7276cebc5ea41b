// Replacement for the westhawk SNMP stack's SnmpContext (the stack is served by no registry):
// an SNMPv1 session to host:port, the SNMP work done by snmp4j.
package uk.co.westhawk.snmp.stack;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpContext {
	protected String host;
	protected int port;
	protected String community = "public";
	protected Snmp snmp;

	public SnmpContext(String host, int port) throws IOException {
		this.host = host;
		this.port = port;
		snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void destroy() {
		try {
			snmp.close();
		} catch (IOException e) {
		}
	}

	protected int version() {
		return SnmpConstants.version1;
	}

	public Snmp getSnmp() {
		return snmp;
	}

	public PDU newPdu() {
		return new PDU();
	}

	public Target newTarget() {
		CommunityTarget t = new CommunityTarget();
		t.setCommunity(new OctetString(community));
		t.setVersion(version());
		t.setAddress(new UdpAddress(host + "/" + port));
		return t;
	}
}
