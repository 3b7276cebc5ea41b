// Replacement for the westhawk SNMP stack's AsnObjectId: an OID, as text without a leading dot.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.OID;

public class AsnObjectId extends AsnObject {
	public AsnObjectId(String oid) {
		super(new OID(oid));
	}

	public String getValue() {
		return value.toString();
	}
}
