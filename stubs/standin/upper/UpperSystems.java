/*
 * Stand-in for the upper management systems (the business and the analysis system) as the sample
 * north adapter calls them over XML-RPC: method relis.call(command, type, xml[, spare]).
 * "nm.it.cmd" with a getPerfJob request answers the tasks of the task XML file it was given,
 * GZIP-compressed and Base64-encoded as RtsGZIP.decode reads them; nm.alarm.log.analyse,
 * nm.performane.analyse and nm.resource.analyse print what they receive, keep it in RECEIVED and
 * answer "0".
 * Start: java standin.upper.UpperSystems [task file] [port ...]
 * (defaults deploy/xml/sampleTask.xml and 6080, on 127.0.0.1).
 */
package standin.upper;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class UpperSystems {
	/** every call received, as {command, xml} */
	public static final List<String[]> RECEIVED = Collections.synchronizedList(new ArrayList<String[]>());

	private static String taskFile;

	private static List<WebServer> servers = new ArrayList<WebServer>();

	public static synchronized void start(String file, int... ports) throws Exception {
		taskFile = file;
		if (!servers.isEmpty())
			return;
		for (int port : ports) {
			WebServer server = new WebServer(port, InetAddress.getByName("127.0.0.1"));
			PropertyHandlerMapping phm = new PropertyHandlerMapping();
			phm.addHandler("relis", UpperSystems.class);
			server.getXmlRpcServer().setHandlerMapping(phm);
			server.start();
			servers.add(server);
		}
	}

	public static synchronized void stop() {
		for (WebServer server : servers) {
			server.shutdown();
		}
		servers.clear();
	}

	public String call(String command, int type, String xml) throws Exception {
		if (command.equals("nm.it.cmd") && xml.contains("getPerfJob")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(Files.readAllBytes(Paths.get(taskFile)));
			gzip.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		}
		return call(command, type, xml, "");
	}

	public String call(String command, int type, String xml, String spare) {
		RECEIVED.add(new String[] { command, xml });
		System.out.println(command + ": " + xml);
		return "0";
	}

	public static void main(String[] args) throws Exception {
		int[] ports = new int[Math.max(1, args.length - 1)];
		ports[0] = 6080;
		for (int i = 1; i < args.length; i++) {
			ports[i - 1] = Integer.parseInt(args[i]);
		}
		start(args.length > 0 ? args[0] : "deploy/xml/sampleTask.xml", ports);
	}
}
