// Replacement for the westhawk SNMP stack's AsnOctets: an OCTET STRING value (snmp4j OctetString).
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.OctetString;

public class AsnOctets extends AsnObject {
	public AsnOctets(String v) {
		super(new OctetString(v));
	}
}
