// Replacement for the westhawk SNMP stack's AsnInteger: an INTEGER value (snmp4j Integer32).
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Integer32;

public class AsnInteger extends AsnObject {
	public AsnInteger(int v) {
		super(new Integer32(v));
	}
}
