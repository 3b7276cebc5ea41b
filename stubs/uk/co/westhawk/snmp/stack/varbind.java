// Replacement for the westhawk SNMP stack's varbind: one OID and its value.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.VariableBinding;

public class varbind {
	private VariableBinding vb;

	public varbind(VariableBinding vb) {
		this.vb = vb;
	}

	public AsnObjectId getOid() {
		return new AsnObjectId(vb.getOid().toString());
	}

	public AsnObject getValue() {
		return new AsnObject(vb.getVariable());
	}
}
