/*
 * Listens on loopback ports and answers framed login, console and cscript commands with text built
 * from this Linux machine's /proc, /sys, dpkg and init.d data, shaped as the replies of Windows
 * scripts. Each accepted connection gets its own thread, which gathers bytes until a whole frame
 * arrives and then writes one reply frame.
 */
package standin.wmi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Windows WMI agent that the collector's adapter/imon/common/NmaCollectorWmiProxy
 * and adapter/drvobj/NmaCollectorWmiDO talk to. It listens on 127.0.0.1 (ports given as arguments,
 * default 6320), takes the "^^" len 0 command "^~" len 0 frames, answers the login ("11"), the
 * console ("5cmd") and each "5cscript /nologo c:\imon|nma\<script> <host> [args]" with a console
 * echo, the script's text and a "C:\>" prompt, in one "^^" len code data "^~" len frame (code "01"
 * ends the reply). The scripts answer with this machine's own figures from /proc, /sys, the dpkg
 * database and /etc/init.d, in the reply forms the adapters parse.
 */
public class WmiAgent {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			args = new String[] {"6320"};
		}
		for (String a : args) {
			final ServerSocket ss = new ServerSocket(Integer.parseInt(a), 50, InetAddress.getByName("127.0.0.1"));
			new Thread(() -> {
				while (true) {
					try {
						Socket s = ss.accept();
						new Thread(() -> serve(s)).start();
					} catch (Exception e) {
						return;
					}
				}
			}).start();
		}
	}

	static void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				buf.write(b);
				byte[] d = buf.toByteArray();
				int n = d.length;
				// a frame is "^^" len 0 data "^~" len 0
				if (n >= 8 && d[0] == '^' && d[1] == '^' && d[n - 4] == '^' && d[n - 3] == '~') {
					String cmd = new String(d, 4, n - 8, StandardCharsets.ISO_8859_1).replaceFirst("^\\s+", "");
					buf.reset();
					String text = answer(cmd);
					byte[] data = ("01" + text).getBytes(StandardCharsets.UTF_8);
					byte lo = (byte) data.length, hi = (byte) (data.length >> 8);
					ByteArrayOutputStream f = new ByteArrayOutputStream();
					f.write('^'); f.write('^'); f.write(lo); f.write(hi);
					f.write(data);
					f.write('^'); f.write('~'); f.write(lo); f.write(hi);
					out.write(f.toByteArray());
					out.flush();
				}
			}
		} catch (Exception e) {
			// the collector closed the link
		}
	}

	static String answer(String cmd) throws Exception {
		if (cmd.equals("11")) {
			return "login ok";
		}
		if (cmd.equals("5cmd")) {
			return "Microsoft Windows\r\n\r\nC:\\>";
		}
		String line = cmd.substring(1);
		List<String> argv = split(line);
		String out;
		if (argv.size() >= 4 && argv.get(0).equals("cscript") && argv.get(2).toLowerCase().startsWith("c:\\")) {
			String path = argv.get(2).toLowerCase();
			String dir = path.substring(3, path.lastIndexOf('\\'));
			String script = path.substring(path.lastIndexOf('\\') + 1);
			List<String> sargs = argv.subList(4, argv.size());
			out = script(dir, script, sargs);
			if (out == null) {
				out = "Input Error: Can not find script file \"" + argv.get(2) + "\".\r\n";
			}
		} else {
			// Any command other than a cscript call gets the not-recognized reply here, unlike a
			// real cmd console, which runs built-ins such as dir.
			out = "'" + (argv.isEmpty() ? "" : argv.get(0)) + "' is not recognized as an internal or external command.\r\n";
		}
		return line + "\r\n" + out + "\r\nC:\\>";
	}

	/** Splits a cmd line: double quotes group, '^' escapes the next character. */
	static List<String> split(String line) {
		List<String> r = new ArrayList<>();
		StringBuilder cur = null;
		boolean q = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '^' && i + 1 < line.length()) {
				c = line.charAt(++i);
			} else if (c == '"') {
				q = !q;
				if (cur == null) cur = new StringBuilder();
				continue;
			} else if (c == ' ' && !q) {
				if (cur != null) r.add(cur.toString());
				cur = null;
				continue;
			}
			if (cur == null) cur = new StringBuilder();
			cur.append(c);
		}
		if (cur != null) r.add(cur.toString());
		return r;
	}

	static String script(String dir, String name, List<String> a) throws Exception {
		String arg1 = a.size() > 0 ? a.get(0) : "", arg2 = a.size() > 1 ? a.get(1) : "";
		boolean imon = dir.equals("imon");
		StringBuilder sb = new StringBuilder();
		long[] mem = meminfo();
		switch (name) {
		case "cpu.vbs":
			return "verdict=[VAL1=" + cpuUsage() + ";]\r\n";
		case "cpunumbers.vbs":
			return "verdict=[VAL1=" + Runtime.getRuntime().availableProcessors() + ";]\r\n";
		case "memory.vbs":
			return "verdict=[VAL1=" + pct(mem[0] - mem[1], mem[0]) + ";VAL2=" + mem[0] / 1024 + ";VAL3=" + mem[1] / 1024 + ";]\r\n";
		case "disk.vbs": {
			List<String[]> disks = disks();
			int n = 1;
			for (String[] d : disks) {
				if (arg1.equals("") || arg1.equals(d[0]) || arg1.equals(d[4])) {
					sb.append("REC").append(n++).append("=[VAL1=").append(d[1]).append(";VAL2=").append(d[2])
						.append(";VAL3=").append(d[3]).append(";VAL4=").append(d[0]).append(";]\r\n");
				}
			}
			return sb.length() > 0 ? sb.toString() : "no such partition\r\n";
		}
		case "listprocess.vbs": {
			List<String[]> ps = new ArrayList<>();
			for (String[] p : processes()) {
				if ((arg1.equals("") || p[1].equalsIgnoreCase(arg1)) && (arg2.equals("") || p[3].contains(arg2))) {
					ps.add(p);
				}
			}
			if (imon) {
				sb.append("verdict=[VAL1=").append(ps.size()).append(";]\r\n");
			}
			int n = 1;
			for (String[] p : ps) {
				// PID Name ExecutablePath CommandLine Status Handle HandleCount ThreadCount, six
				// IO figures, KernelModeTime UserModeTime (100 ns) PageFileUsage (KB)
				String[] k = {"ProcessId", "Name", "ExecutablePath", "CommandLine", "Status", "Handle", "HandleCount",
					"ThreadCount", "ReadOperationCount", "ReadTransferCount", "WriteOperationCount", "WriteTransferCount",
					"OtherOperationCount", "OtherTransferCount", "KernelModeTime", "UserModeTime", "PageFileUsage"};
				sb.append("REC").append(n++).append("=[");
				for (int i = 0; i < k.length; i++) {
					sb.append(imon ? "VAL" + (i + 1) : k[i]).append('=').append(p[i]).append("|;|");
				}
				sb.append("]\r\n");
			}
			if (!imon) {
				sb.append("phsicalmemorySize=").append(mem[0] / 1024).append(";\r\n");
			}
			return sb.toString();
		}
		case "netif.vbs": {
			int n = 1;
			for (String l : Files.readAllLines(new File("/proc/net/dev").toPath())) {
				if (l.indexOf(':') < 0) continue;
				String ifn = l.substring(0, l.indexOf(':')).trim();
				String[] f = l.substring(l.indexOf(':') + 1).trim().split("\\s+");
				String sys = "/sys/class/net/" + ifn + "/";
				String speed = read(sys + "speed").trim();
				long bps = speed.matches("[0-9]+") ? Long.parseLong(speed) * 1000000L : 0;
				sb.append("REC").append(n++).append("=[VAL1=").append(read(sys + "operstate").trim().equals("down") ? 2 : 1)
					.append(";VAL2=").append(read(sys + "ifindex").trim()).append(";VAL3=").append(bps)
					.append(";VAL5=").append(f[0]).append(";VAL6=").append(f[8]).append(";VAL7=").append(f[2])
					.append(";VAL8=").append(f[10]).append(";VAL9=").append(read(sys + "address").trim().replace(':', '-'))
					.append(";VAL21=").append(ifn).append(";]\r\n");
			}
			return sb.toString();
		}
		case "listsoftware.vbs": {
			int n = 1;
			for (String stanza : read("/var/lib/dpkg/status").split("\n\n")) {
				String pkg = field(stanza, "Package"), ver = field(stanza, "Version");
				if (pkg.equals("") || !field(stanza, "Status").endsWith(" installed")
						|| (!arg1.equals("") && !pkg.toLowerCase().contains(arg1.toLowerCase()))) continue;
				File lst = new File("/var/lib/dpkg/info/" + pkg + ".list");
				if (!lst.exists()) lst = new File("/var/lib/dpkg/info/" + pkg + ":" + field(stanza, "Architecture") + ".list");
				String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(lst.lastModified()));
				String maker = clean(field(stanza, "Maintainer"));
				sb.append("REC").append(n++).append("=[");
				if (imon) {
					sb.append("VAL1=;VAL2=;VAL11=").append(clean(pkg)).append(";VAL12=").append(clean(ver)).append(";VAL13=").append(date);
				} else {
					sb.append("R_SoftwareName=").append(clean(pkg)).append(";R_Version=").append(clean(ver))
						.append(";R_Manufacturer=").append(maker).append(";R_SoftInstallDate=").append(date);
				}
				sb.append(";]\r\n");
			}
			return sb.toString();
		}
		case "listsrv.vbs": {
			int n = 1;
			String[] names = new File("/etc/init.d").list();
			java.util.Arrays.sort(names);
			List<String[]> ps = processes();
			for (String s : names) {
				if (!arg1.equals("") && !s.equalsIgnoreCase(arg1)) continue;
				String state = "Stopped";
				for (String[] p : ps) {
					if (p[1].startsWith(s) || (p[1].length() >= 4 && s.startsWith(p[1]))) state = "Running";
				}
				sb.append("REC").append(n++).append("=[");
				if (imon) {
					sb.append("VAL1=").append(s).append(";VAL2=").append(s).append(";VAL3=").append(state).append(";VAL4=Auto");
				} else {
					sb.append("R_ServiceName=").append(s).append(";R_ServiceDisplayName=").append(s)
						.append(";P_State=").append(state).append(";R_Cmd=/etc/init.d/").append(s);
				}
				sb.append(";]\r\n");
			}
			return sb.toString();
		}
		case "listhardware.vbs": {
			// processors, network interfaces and block devices: index, type, description, status
			List<String[]> hw = new ArrayList<>();
			for (String cpu : read("/proc/cpuinfo").replace("\t", "").split("\n\n")) {
				String model = field(cpu, "model name");
				if (!field(cpu, "processor").equals("")) {
					hw.add(new String[] {"Processor", model.equals("") ? "processor " + field(cpu, "processor") : model, "OK"});
				}
			}
			String[] nets = new File("/sys/class/net").list(), blocks = new File("/sys/block").list();
			for (String s : nets == null ? new String[0] : nets) {
				hw.add(new String[] {"Network", s, read("/sys/class/net/" + s + "/operstate").trim().equals("down") ? "Down" : "OK"});
			}
			for (String s : blocks == null ? new String[0] : blocks) {
				hw.add(new String[] {"DiskDrive", s, "OK"});
			}
			int n = 1;
			for (String[] h : hw) {
				sb.append("REC").append(n).append("=[VAL1=").append(n++).append(";VAL2=").append(h[0]).append(";VAL3=")
					.append(clean(h[1])).append(";VAL4=").append(h[2]).append(";]\r\n");
			}
			return sb.toString();
		}
		case "hostresource.vbs": {
			long dt = 0, df = 0;
			StringBuilder parts = new StringBuilder();
			int n = 1;
			for (String[] d : disks()) {
				dt += Long.parseLong(d[2]);
				df += Long.parseLong(d[3]);
				parts.append("<DISK_").append(n).append("><resource><R_Partion_Name>").append(d[0]).append("</R_Partion_Name><R_Partion_TotalSize>")
					.append(d[2]).append("</R_Partion_TotalSize></resource><performance><P_Partion_Utilization>").append(d[1])
					.append("</P_Partion_Utilization><P_Partion_FreeSize>").append(d[3]).append("</P_Partion_FreeSize></performance></DISK_")
					.append(n++).append(">");
			}
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><hostresource><resource><R_LogicCPUCount>"
				+ Runtime.getRuntime().availableProcessors() + "</R_LogicCPUCount><R_PhysicMemorySize>" + mem[0] / 1024
				+ "</R_PhysicMemorySize><R_PhysicDiskSize>" + dt + "</R_PhysicDiskSize><R_DiskPartionCount>" + (n - 1)
				+ "</R_DiskPartionCount></resource><performance><P_CPUUtilization>" + cpuUsage() + "</P_CPUUtilization><P_MemoryUtilization>"
				+ pct(mem[0] - mem[1], mem[0]) + "</P_MemoryUtilization><P_MemoryAvailableSize>" + mem[1] / 1024
				+ "</P_MemoryAvailableSize><P_DiskUtilizatione>" + pct(dt - df, dt) + "</P_DiskUtilizatione><P_DiskFreeSize>" + df
				+ "</P_DiskFreeSize></performance><subObjects><DISK>" + parts + "</DISK></subObjects></hostresource></root>\r\n";
		}
		default:
			return null;
		}
	}

	static String read(String f) {
		try {
			return new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	static String field(String stanza, String key) {
		for (String l : stanza.split("\n")) {
			if (l.startsWith(key + ": ")) return l.substring(key.length() + 2).trim();
		}
		return "";
	}

	/** Keeps the reply's separators out of a value. */
	static String clean(String s) {
		return s.replaceAll("[;|\\[\\]=<>&\r\n]", " ");
	}

	static String pct(long part, long whole) {
		return whole <= 0 ? "0.0" : String.format("%.2f", part * 100.0 / whole);
	}

	/** MemTotal and MemAvailable in KB. */
	static long[] meminfo() {
		long t = 0, a = 0;
		for (String l : read("/proc/meminfo").split("\n")) {
			String[] f = l.split("\\s+");
			if (f[0].equals("MemTotal:")) t = Long.parseLong(f[1]);
			if (f[0].equals("MemAvailable:")) a = Long.parseLong(f[1]);
		}
		return new long[] {t, a};
	}

	static String cpuUsage() throws Exception {
		long[] a = cpuTimes();
		Thread.sleep(200);
		long[] b = cpuTimes();
		return pct((b[0] - a[0]) - (b[1] - a[1]), b[0] - a[0]);
	}

	/** total and idle jiffies from the first line of /proc/stat. */
	static long[] cpuTimes() {
		String[] f = read("/proc/stat").split("\n")[0].trim().split("\\s+");
		long t = 0;
		for (int i = 1; i < f.length; i++) t += Long.parseLong(f[i]);
		return new long[] {t, Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0)};
	}

	/** The root and each mount of a device: name, used %, total MB, free MB, device. */
	static List<String[]> disks() {
		List<String[]> r = new ArrayList<>();
		for (String l : read("/proc/mounts").split("\n")) {
			String[] f = l.split(" ");
			if (f.length < 2 || !f[0].startsWith("/dev/") && !f[1].equals("/")) continue;
			File m = new File(f[1]);
			long t = m.getTotalSpace() / 1048576, fr = m.getUsableSpace() / 1048576;
			if (t > 0) r.add(new String[] {f[1], pct(t - fr, t), "" + t, "" + fr, f[0]});
		}
		return r;
	}

	/** One row per process, in the order of the listProcess.vbs fields. */
	static List<String[]> processes() {
		List<String[]> r = new ArrayList<>();
		File[] ds = new File("/proc").listFiles();
		for (File d : ds) {
			if (!d.getName().matches("[0-9]+")) continue;
			String stat = read(d + "/stat");
			if (stat.indexOf(')') < 0) continue;
			String[] st = stat.substring(stat.lastIndexOf(')') + 2).trim().split(" ");
			String name = stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')'));
			String exe = "";
			try {
				exe = d.toPath().resolve("exe").toRealPath().toString();
			} catch (Exception e) {
				// not readable
			}
			String rss = "0", io = read(d + "/io");
			for (String l : read(d + "/status").split("\n")) {
				if (l.startsWith("VmRSS:")) rss = l.split("\\s+")[1];
			}
			String handles = "" + (new File(d, "fd").list() == null ? 0 : new File(d, "fd").list().length);
			// a command line keeps its ';' and '|', as the "|;|"-separated process records carry them
			String cmd = read(d + "/cmdline").replace('\0', ' ').trim();
			// OtherOperationCount and OtherTransferCount are fixed at 0, unlike Win32_Process,
			// which counts them. KernelModeTime and UserModeTime are stime and utime clock ticks
			// times 100000, so 5 ticks give 500000 units of 100 ns; that equals real time only
			// where a tick is 10 ms. PageFileUsage carries VmRSS, which is resident memory rather
			// than page file use.
			r.add(new String[] {d.getName(), clean(name), clean(exe), cmd.substring(0, Math.min(cmd.length(), 256)).replaceAll("[\\[\\]=<>&\r\n]", " "),
				st[0], d.getName(), handles, st[17], ioField(io, "syscr"), ioField(io, "rchar"), ioField(io, "syscw"),
				ioField(io, "wchar"), "0", "0", "" + Long.parseLong(st[12]) * 100000L, "" + Long.parseLong(st[11]) * 100000L, rss});
		}
		return r;
	}

	static String ioField(String io, String key) {
		for (String l : io.split("\n")) {
			if (l.startsWith(key + ":")) return l.substring(key.length() + 1).trim();
		}
		return "0";
	}
}
