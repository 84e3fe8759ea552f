/*
 * Stand-in for the servers that can't be reached from here: the school's two SOAP web services
 * (webservice_school.asmx: AdmisssionDetail; webservice_admission.asmx: MessageAdmisssionDetail)
 * and the push registration server (registernew.php). It answers from a plain data file (see
 * stubs/school-data.txt) and listens on this machine only; the app reaches it through Java's
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), its URLs unchanged.
 *
 * Run: java -cp target/test-classes standin.StandInServer stubs/school-data.txt 8089
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** mobile: its forms, each {FormNumber, ChildFullName, ChildClass, FormSubmitDate, Session} */
	final Map<String, List<String[]>> forms = new HashMap<>();
	/** form number: {Message, Date} */
	final Map<String, String[]> statuses = new HashMap<>();
	/** registration id: the name and email it was registered with */
	public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
	private final HttpServer http;

	public StandInServer(Path data, int port) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (f[0].equals("mobile") && f.length == 7)
				forms.computeIfAbsent(f[1], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 2, 7));
			else if (f[0].equals("status") && f.length == 4)
				statuses.put(f[1], new String[] {f[2], f[3]});
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/webservice/webservice_school.asmx", ex -> soap(ex, "AdmisssionDetail"));
		http.createContext("/webservice/webservice_admission.asmx", ex -> soap(ex, "MessageAdmisssionDetail"));
		http.createContext("/registernew.php", this::registration);
	}

	public int start() {
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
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
			else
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

	public static void main(String[] args) throws IOException {
		int port = new StandInServer(Paths.get(args[0]), Integer.parseInt(args[1])).start();
		System.out.println("stand-in server listening on 127.0.0.1:" + port);
	}
}
