// Replacement for the westhawk SNMP stack's AsnUnsInteger: an unsigned 32-bit value, Gauge32 by
// default, or of the given ASN.1 type (0x41 Counter32, 0x42 Gauge32, 0x43 TimeTicks).
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.TimeTicks;

public class AsnUnsInteger extends AsnObject {
	public AsnUnsInteger(long v) {
		super(new Gauge32(v));
	}

	public AsnUnsInteger(long v, byte type) {
		super(type == 0x41 ? new Counter32(v) : type == 0x43 ? (org.snmp4j.smi.Variable) new TimeTicks(v) : new Gauge32(v));
	}
}
