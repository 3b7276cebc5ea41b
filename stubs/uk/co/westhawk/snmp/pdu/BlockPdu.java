// Replacement for the westhawk SNMP stack's BlockPdu: a blocking GET (0), SET (1) or GETNEXT (2)
// request on a context, sent by snmp4j and resent after each retry interval (ms) without answer.
// No answer, an error status, or a noSuchObject/noSuchInstance/endOfMibView value throws
// PduException.
package uk.co.westhawk.snmp.pdu;

import java.io.IOException;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

public class BlockPdu {
	private static final int[] TYPES = { PDU.GET, PDU.SET, PDU.GETNEXT };

	private SnmpContext context;
	private int[] retryIntervals = { 500, 1000, 2000 };
	private int pduType = 0;
	private PDU request;

	public BlockPdu(SnmpContext context) {
		this.context = context;
		request = context.newPdu();
	}

	public void setRetryIntervals(int[] intervals) {
		retryIntervals = intervals;
	}

	public void setPduType(int type) {
		pduType = type;
	}

	public void addOid(String oid) {
		request.add(new VariableBinding(new OID(oid)));
	}

	public void addOid(String oid, AsnObject value) {
		request.add(new VariableBinding(new OID(oid), value.getVariable()));
	}

	public varbind getResponseVariableBinding() throws PduException, IOException {
		return getResponseVariableBindings()[0];
	}

	public varbind[] getResponseVariableBindings() throws PduException, IOException {
		request.setType(TYPES[pduType]);
		Target target = context.newTarget();
		target.setRetries(0);
		PDU response = null;
		for (int i = 0; response == null && i < retryIntervals.length; i++) {
			target.setTimeout(retryIntervals[i]);
			ResponseEvent ev = context.getSnmp().send(request, target);
			response = ev.getResponse();
		}
		if (response == null) {
			throw new PduException("No response from " + target.getAddress());
		}
		if (response.getErrorStatus() != PDU.noError) {
			throw new PduException(response.getErrorStatusText());
		}
		varbind[] vbs = new varbind[response.size()];
		for (int i = 0; i < vbs.length; i++) {
			VariableBinding vb = response.get(i);
			if (vb.getVariable().isException()) {
				throw new PduException(vb.getVariable().toString() + " at " + vb.getOid());
			}
			vbs[i] = new varbind(vb);
		}
		return vbs;
	}
}
