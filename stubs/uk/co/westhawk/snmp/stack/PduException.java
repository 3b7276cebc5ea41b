// Replacement for the westhawk SNMP stack's PduException: a request got no usable answer.
package uk.co.westhawk.snmp.stack;

public class PduException extends Exception {
	public PduException(String message) {
		super(message);
	}
}
