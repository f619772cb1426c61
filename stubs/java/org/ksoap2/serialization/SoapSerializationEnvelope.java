// Stand-in for ksoap2's SoapSerializationEnvelope (SOAP client library): writes the request
// object (strings, ints, longs, booleans; anything else cannot be serialized, as in ksoap2) and
// gives the reply's first part.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the request's parameters are in the method's namespace. */
	public boolean dotNet;
	private SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	@Override
	protected String writeBody() {
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		StringBuilder xml = new StringBuilder("<").append(tag)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.names.size(); i++) {
			String name = bodyOut.names.get(i);
			Object value = bodyOut.values.get(i);
			if (value == null) {
				xml.append("<").append(name).append(" i:nil=\"true\" />");
				continue;
			}
			String type = value instanceof String ? "string" : value instanceof Integer ? "int"
					: value instanceof Long ? "long" : value instanceof Boolean ? "boolean" : null;
			if (type == null) {
				throw new RuntimeException("Cannot serialize: " + value);
			}
			xml.append("<").append(name).append(" i:type=\"d:").append(type).append("\">")
					.append(escape(value.toString())).append("</").append(name).append(">");
		}
		return xml.append("</").append(tag).append(">").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The first part of the reply body's element, or null when it has none. */
	public Object getResponse() {
		// When the reply element has several parts, this stub returns only the first, unlike
		// ksoap2, which returns them all in a Vector; ksoap2 also throws the stored SoapFault
		// here.
		if (bodyIn instanceof SoapObject) {
			SoapObject response = (SoapObject) bodyIn;
			return response.values.isEmpty() ? null : response.values.get(0);
		}
		return bodyIn;
	}
}
