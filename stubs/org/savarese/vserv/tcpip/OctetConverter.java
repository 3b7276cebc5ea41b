// Replacement for vserv's OctetConverter (no registry serves vserv-tcpip): big-endian long to and
// from eight octets. Only the members adapter/imon/device/ping/NmaDevicePingAdaptor calls.
package org.savarese.vserv.tcpip;

public final class OctetConverter
{
	public static void longToOctets(long value, byte[] octets, int offset)
	{
		for (int i = 7; i >= 0; i--, value >>>= 8)
			octets[offset + i] = (byte) value;
	}

	public static long octetsToLong(byte[] octets, int offset)
	{
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 8) | (octets[offset + i] & 0xff);
		return value;
	}
}
