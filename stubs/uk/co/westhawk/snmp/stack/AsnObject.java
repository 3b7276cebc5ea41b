// Replacement for the westhawk SNMP stack's AsnObject: an SNMP value (an snmp4j Variable) and its
// text as the westhawk stack gave it: a printable octet string as text, any other as "0x" and its
// hex bytes joined by ':' (0x0F:0A), TimeTicks as a number, NULL as "".
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

public class AsnObject {
	protected Variable value;

	public AsnObject(Variable value) {
		this.value = value;
	}

	public Variable getVariable() {
		return value;
	}

	public String toString() {
		if (value instanceof TimeTicks) {
			return String.valueOf(((TimeTicks) value).toLong());
		}
		if (value instanceof Null) {
			return "";
		}
		if (value instanceof OctetString && !(value instanceof org.snmp4j.smi.IpAddress)) {
			byte[] b = ((OctetString) value).getValue();
			StringBuffer hex = new StringBuffer("0x");
			boolean printable = true;
			for (int i = 0; i < b.length; i++) {
				int c = b[i] & 0xFF;
				printable &= (c >= 0x20 && c < 0x7F) || c == '\t' || c == '\r' || c == '\n';
				hex.append(i == 0 ? "" : ":").append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
			}
			return printable ? new String(b) : hex.toString();
		}
		return value.toString();
	}
}
