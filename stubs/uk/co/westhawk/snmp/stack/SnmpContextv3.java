// Replacement for the westhawk SNMP stack's SnmpContextv3: an SNMPv3 (USM) session, done by snmp4j.
// Authentication protocol 0 is MD5, 1 is SHA1; privacy is DES.
package uk.co.westhawk.snmp.stack;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpContextv3 extends SnmpContext {
	private byte[] contextEngineId;
	private String contextName = "";
	private String userName = "";
	private boolean useAuthentication;
	private String authPassword = "";
	private int authProtocol;
	private boolean usePrivacy;
	private String privPassword = "";

	static {
		SecurityModels.getInstance().addSecurityModel(
				new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0));
	}

	public SnmpContextv3(String host, int port) throws IOException {
		super(host, port);
	}

	public void setContextEngineId(byte[] id) { contextEngineId = id; }
	public void setContextName(String name) { contextName = name; }
	public void setUserName(String name) { userName = name; }
	public void setUseAuthentication(boolean b) { useAuthentication = b; }
	public void setUserAuthenticationPassword(String p) { authPassword = p; }
	public void setAuthenticationProtocol(int p) { authProtocol = p; }
	public void setUsePrivacy(boolean b) { usePrivacy = b; }
	public void setUserPrivacyPassword(String p) { privPassword = p; }

	public PDU newPdu() {
		ScopedPDU pdu = new ScopedPDU();
		if (contextEngineId != null) {
			pdu.setContextEngineID(new OctetString(contextEngineId));
		}
		pdu.setContextName(new OctetString(contextName));
		return pdu;
	}

	public Target newTarget() {
		OctetString user = new OctetString(userName);
		snmp.getUSM().addUser(user, new UsmUser(user,
				useAuthentication ? (authProtocol == 1 ? AuthSHA.ID : AuthMD5.ID) : null,
				useAuthentication ? new OctetString(authPassword) : null,
				usePrivacy ? PrivDES.ID : null,
				usePrivacy ? new OctetString(privPassword) : null));
		UserTarget t = new UserTarget();
		t.setSecurityName(user);
		t.setSecurityLevel(usePrivacy ? SecurityLevel.AUTH_PRIV
				: (useAuthentication ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV));
		t.setVersion(SnmpConstants.version3);
		t.setAddress(new UdpAddress(host + "/" + port));
		return t;
	}
}
