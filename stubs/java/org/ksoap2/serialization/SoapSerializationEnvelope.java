/*
 * Stand-in for the SOAP client library (org.ksoap2): writes the request as a SOAP 1.1 envelope
 * and reads the reply into SoapObjects with the XML parser that Android and the JDK share.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Requests in the .NET style: parameters in the method's namespace. */
	public boolean dotNet;
	public SoapObject bodyOut;
	public SoapObject bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The method's result: the first property of the reply's body element. */
	public Object getResponse() {
		return bodyIn.getPropertyCount() == 0 ? null : bodyIn.getProperty(0);
	}

	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			Object value = bodyOut.getProperty(i);
			String name = bodyOut.names.get(i);
			xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
					.append("</").append(name).append('>');
		}
		return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		Element body = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
		if (body == null)
			throw new Exception("SOAP reply without a body");
		// A Fault element is read here like any other reply, not made into the SoapFault that
		// ksoap2 sets as bodyIn and that its getResponse throws.
		bodyIn = read(body);
	}

	/** Elements with child elements, or empty ones, become SoapObjects; the others their text. */
	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Element e = (Element) child;
				// Text leaves become plain Strings here, where ksoap2 gives SoapPrimitive objects.
				object.addProperty(e.getLocalName(),
						firstElement(e) == null && !e.getTextContent().isEmpty() ? e.getTextContent() : read(e));
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		if (parent == null)
			return null;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				return (Element) child;
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
