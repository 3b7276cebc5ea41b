// Replacement for vserv's ICMPEchoPacket (no registry serves vserv-tcpip): an IPv4 packet buffer
// holding an ICMP echo message, read and written in place (IP header length and total length,
// ICMP type, code, checksum, identifier, sequence). Only the members
// adapter/imon/device/ping/NmaDevicePingAdaptor calls.
package org.savarese.vserv.tcpip;

public class ICMPEchoPacket
{
	private byte[] data;

	public ICMPEchoPacket(int size)
	{
		data = new byte[size];
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public void setIPHeaderLength(int words)
	{
		data[0] = (byte) ((data[0] & 0xf0) | (words & 0x0f));
	}

	public int getIPHeaderByteLength()
	{
		return (data[0] & 0x0f) << 2;
	}

	public int getIPPacketLength()
	{
		return get16(2);
	}

	public int getICMPHeaderByteLength()
	{
		return 8;
	}

	public void setICMPDataByteLength(int length)
	{
		set16(2, getIPHeaderByteLength() + getICMPHeaderByteLength() + Math.max(length, 0));
	}

	public int getICMPPacketByteLength()
	{
		return getIPPacketLength() - getIPHeaderByteLength();
	}

	public int getType()
	{
		return data[getIPHeaderByteLength()] & 0xff;
	}

	public void setType(int type)
	{
		data[getIPHeaderByteLength()] = (byte) type;
	}

	public void setCode(int code)
	{
		data[getIPHeaderByteLength() + 1] = (byte) code;
	}

	public int getIdentifier()
	{
		return get16(getIPHeaderByteLength() + 4);
	}

	public void setIdentifier(int id)
	{
		set16(getIPHeaderByteLength() + 4, id);
	}

	public int getSequenceNumber()
	{
		return get16(getIPHeaderByteLength() + 6);
	}

	public void setSequenceNumber(int seq)
	{
		set16(getIPHeaderByteLength() + 6, seq);
	}

	/** The Internet checksum (RFC 1071) of the ICMP message, stored in its checksum field. */
	public void computeICMPChecksum()
	{
		int off = getIPHeaderByteLength(), len = getICMPPacketByteLength();
		set16(off + 2, 0);
		long sum = 0;
		for (int i = 0; i < len; i += 2)
			sum += ((data[off + i] & 0xff) << 8) | (i + 1 < len ? data[off + i + 1] & 0xff : 0);
		while ((sum >> 16) != 0)
			sum = (sum & 0xffff) + (sum >> 16);
		set16(off + 2, (int) ~sum);
	}

	private int get16(int i)
	{
		return ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
	}

	private void set16(int i, int v)
	{
		data[i] = (byte) (v >> 8);
		data[i + 1] = (byte) v;
	}
}
