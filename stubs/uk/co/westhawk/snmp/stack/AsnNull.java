// Replacement for the westhawk SNMP stack's AsnNull: a NULL value (snmp4j Null).
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Null;

public class AsnNull extends AsnObject {
	public AsnNull() {
		super(new Null());
	}
}
