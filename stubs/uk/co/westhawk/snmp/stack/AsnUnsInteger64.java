// Replacement for the westhawk SNMP stack's AsnUnsInteger64: a Counter64 value (snmp4j Counter64).
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Counter64;

public class AsnUnsInteger64 extends AsnObject {
	public AsnUnsInteger64(long v) {
		super(new Counter64(v));
	}
}
