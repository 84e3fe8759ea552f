/*
 * Stand-in for the servers that can't be reached from here: the school's two SOAP web services
 * (webservice_school.asmx: AdmisssionDetail; webservice_admission.asmx: MessageAdmisssionDetail)
 * and the push registration server (registernew.php). It answers from a plain data file (see
 * stubs/school-data.txt) over HTTPS, with a self-signed certificate for the servers' names that
 * its clients trust through StandInServer.tls, and listens on this machine only. The app reaches
 * it through Java's proxy settings (https.proxyHost=127.0.0.1, https.proxyPort=<port>), its URLs
 * unchanged: the port takes the proxy's CONNECT and tunnels it to the HTTPS server.
 *
 * Run: java -cp target/test-classes standin.StandInServer stubs/school-data.txt 8089
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** mobile: its forms, maybe none, each {FormNumber, ChildFullName, ChildClass, FormSubmitDate, Session} */
	final Map<String, List<String[]>> forms = new HashMap<>();
	/** form number: {Message, Date}, or no fields when the form has no message */
	final Map<String, String[]> statuses = new HashMap<>();
	/** registration id: the name and email it was registered with */
	public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
	/** The server's key, and trust in its certificate for the clients */
	public final SSLContext tls;
	private final HttpsServer https;
	private final ServerSocket proxy;

	public StandInServer(Path data, int port) throws Exception {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (f[0].equals("mobile") && (f.length == 7 || f.length == 2)) {
				List<String[]> known = forms.computeIfAbsent(f[1], k -> new ArrayList<>());
				if (f.length == 7)
					known.add(Arrays.copyOfRange(f, 2, 7));
			} else if (f[0].equals("status") && (f.length == 4 || f.length == 2))
				statuses.put(f[1], Arrays.copyOfRange(f, 2, f.length));
		}
		tls = selfSigned();
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/webservice/webservice_school.asmx", ex -> soap(ex, "AdmisssionDetail"));
		https.createContext("/webservice/webservice_admission.asmx", ex -> soap(ex, "MessageAdmisssionDetail"));
		https.createContext("/registernew.php", this::registration);
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts serving; the proxy's port is returned. */
	public int start() {
		https.start();
		new Thread(() -> {
			while (!proxy.isClosed()) {
				try {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client)).start();
				} catch (IOException e) {
					// stop() closed the proxy
				}
			}
		}).start();
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		https.stop(0);
	}

	/** A proxy connection: after its CONNECT request, its bytes go both ways to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// The CONNECT request is only read up to its blank line, and its target is ignored:
			// unlike a real proxy, every tunnel goes to this HTTPS server, whatever host the app
			// named. The int keeps only the last four bytes, since each shift pushes older bytes
			// out, so it equals 0x0D0A0D0A just after \r\n\r\n.
			for (int last = 0, b; last != 0x0D0A0D0A && (b = in.read()) >= 0;)
				last = last << 8 | b;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
					// either side closed
				}
			});
			up.start();
			server.getInputStream().transferTo(c.getOutputStream());
			up.join();
		} catch (Exception e) {
			// either side closed
		}
	}

	/** A key and a self-signed certificate for the servers' names, made by the JDK's keytool. */
	private static SSLContext selfSigned() throws Exception {
		Path dir = Files.createTempDirectory("standin");
		Path store = dir.resolve("standin.p12");
		char[] password = "standin".toCharArray();
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", store.toString(), "-storepass", "standin", "-alias", "standin",
				"-keyalg", "RSA", "-dname", "CN=stand-in", "-validity", "2",
				"-ext", "SAN=dns:m.school-portal.example,dns:m.portal.example,ip:203.0.113.10").inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, password);
		}
		Files.delete(store);
		Files.delete(dir);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	private void soap(HttpExchange ex, String method) throws IOException {
		Map<String, String> params = new HashMap<>();
		String called;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
					.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
			Element request = element(body.getFirstChild());
			called = request.getLocalName();
			for (Element p = element(request.getFirstChild()); p != null; p = element(p.getNextSibling()))
				params.put(p.getLocalName(), p.getTextContent());
		} catch (Exception e) {
			called = null;
		}
		if (!method.equals(called)) {
			reply(ex, 500, "text/plain", "no such method: " + called);
			return;
		}
		StringBuilder rows = new StringBuilder();
		if (method.equals("AdmisssionDetail")) {
			List<String[]> found = forms.getOrDefault(params.get("Mobile"),
					List.<String[]>of(new String[] {"Blank", "", "", "", ""}));
			for (String[] r : found)
				row(rows, "FormNumber", r[0], "ChildFullName", r[1], "ChildClass", r[2],
						"FormSubmitDate", r[3], "Session", r[4]);
		} else {
			String form = params.get("Formno");
			String[] s = statuses.get(form);
			if (s == null)
				row(rows, "FormNo", "BLANK", "Message", "", "Date", "");
			else if (s.length > 0)
				row(rows, "FormNo", form, "Message", s[0], "Date", s[1]);
		}
		reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method
				+ "Result>" + rows + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
	}

	private static void row(StringBuilder rows, String... fields) {
		rows.append("<Table>");
		for (int i = 0; i < fields.length; i += 2)
			rows.append('<').append(fields[i]).append('>').append(escape(fields[i + 1]))
					.append("</").append(fields[i]).append('>');
		rows.append("</Table>");
	}

	/** A form POST: name, email, regId registers; to .../unregister, regId is forgotten. */
	private void registration(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String regId = form.get("regId");
		if (regId == null) {
			reply(ex, 400, "text/plain", "regId missing");
		} else if (ex.getRequestURI().getPath().endsWith("/unregister")) {
			registrations.remove(regId);
			System.out.println("stand-in server: unregistered " + regId);
			reply(ex, 200, "text/plain", "OK");
		} else {
			registrations.put(regId, form);
			System.out.println("stand-in server: registered " + form);
			reply(ex, 200, "text/plain", "OK");
		}
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The first element from n on, among n and its following siblings. */
	private static Element element(Node n) {
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		int port = new StandInServer(Paths.get(args[0]), Integer.parseInt(args[1])).start();
		System.out.println("stand-in server: HTTPS through the proxy on 127.0.0.1:" + port);
	}
}
