// Stand-in for ksoap2's SoapEnvelope (SOAP client library, not served by any registry): writes the
// SOAP envelope around the body and reads the reply body's first element into bodyIn (a
// SoapObject when it has child elements, else its text).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public final int version;
	public final String env;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
		env = version == VER12 ? "http://www.w3.org/2003/05/soap-envelope"
				: "http://schemas.xmlsoap.org/soap/envelope/";
	}

	public String write() {
		String xsd = version == VER10 ? "http://www.w3.org/1999/XMLSchema" : "http://www.w3.org/2001/XMLSchema";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"" + xsd
				+ "-instance\" xmlns:d=\"" + xsd + "\" xmlns:v=\"" + env + "\"><v:Header /><v:Body>"
				+ writeBody() + "</v:Body></v:Envelope>";
	}

	protected String writeBody() {
		return "";
	}

	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
					.getElementsByTagNameNS(env, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("unreadable SOAP reply", e);
		}
		Element first = firstElement(body);
		// A Fault reply raises an IOException here during parsing, unlike ksoap2, which keeps it
		// in bodyIn as a SoapFault (itself an IOException) for getResponse to throw later.
		if (first != null && "Fault".equals(first.getLocalName())) {
			throw new IOException("SOAP fault: " + first.getTextContent().trim());
		}
		bodyIn = first == null ? null : read(first);
	}

	private static Object read(Element element) {
		if (firstElement(element) == null) {
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
