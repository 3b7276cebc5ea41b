// Replacement for rocksaw's RawSocket (no registry serves rocksaw): a raw IPv4 socket opened and
// driven through libc (socket, setsockopt, sendto, recvfrom, close) by JNA. Only the members
// adapter/imon/device/ping/NmaDevicePingAdaptor calls. Raw sockets need root (CAP_NET_RAW).
package org.savarese.rocksaw.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

public class RawSocket
{
	private interface LibC extends Library
	{
		LibC INSTANCE = Native.load("c", LibC.class);
		Pointer getprotobyname(String name);
		int socket(int domain, int type, int protocol);
		int setsockopt(int fd, int level, int optname, long[] optval, int optlen);
		NativeLong sendto(int fd, byte[] buf, NativeLong len, int flags, byte[] addr, int addrlen);
		NativeLong recvfrom(int fd, byte[] buf, NativeLong len, int flags, Pointer addr, Pointer addrlen);
		int close(int fd);
	}

	private static final int SOCK_RAW = 3;
	private static final int SOL_SOCKET = 1;
	private static final int SO_RCVTIMEO = 20;
	private static final int SO_SNDTIMEO = 21;

	private int fd = -1;

	/** The protocol number from the system's protocol table (struct protoent: name, aliases, proto), or -1. */
	public static int getProtocolByName(String name)
	{
		Pointer p = LibC.INSTANCE.getprotobyname(name);
		return p == null ? -1 : p.getInt(2 * Native.POINTER_SIZE);
	}

	public void open(int protocolFamily, int protocol) throws IllegalStateException, IOException
	{
		if (fd >= 0)
			throw new IllegalStateException("socket already open");
		fd = LibC.INSTANCE.socket(protocolFamily, SOCK_RAW, protocol);
		if (fd < 0)
			throw new IOException("socket: errno " + Native.getLastError());
	}

	public void setSendTimeout(int millis) throws SocketException
	{
		setTimeout(SO_SNDTIMEO, millis);
	}

	public void setReceiveTimeout(int millis) throws SocketException
	{
		setTimeout(SO_RCVTIMEO, millis);
	}

	private void setTimeout(int option, int millis) throws SocketException
	{
		// struct timeval { long tv_sec; long tv_usec; }
		long[] tv = { millis / 1000, (millis % 1000) * 1000L };
		if (LibC.INSTANCE.setsockopt(fd, SOL_SOCKET, option, tv, tv.length * 8) < 0)
			throw new SocketException("setsockopt: errno " + Native.getLastError());
	}

	/** Sends data[offset, offset+length) to address; returns the bytes written. */
	public int write(InetAddress address, byte[] data, int offset, int length) throws IOException
	{
		byte[] buf = new byte[length];
		System.arraycopy(data, offset, buf, 0, length);
		// struct sockaddr_in: family (host order), port, address (network order), zero padding
		byte[] sa = new byte[16];
		sa[0] = 2;
		System.arraycopy(address.getAddress(), 0, sa, 4, 4);
		long n = LibC.INSTANCE.sendto(fd, buf, new NativeLong(length), 0, sa, sa.length).longValue();
		if (n < 0)
			throw new IOException("sendto: errno " + Native.getLastError());
		return (int) n;
	}

	/** Reads one packet, IP header included, into data; returns its length. */
	public int read(InetAddress address, byte[] data) throws IOException
	{
		long n = LibC.INSTANCE.recvfrom(fd, data, new NativeLong(data.length), 0, null, null).longValue();
		if (n < 0)
			throw new IOException("recvfrom: errno " + Native.getLastError());
		return (int) n;
	}

	public void close() throws IOException
	{
		int f = fd;
		fd = -1;
		if (f >= 0 && LibC.INSTANCE.close(f) < 0)
			throw new IOException("close: errno " + Native.getLastError());
	}
}
