// Stand-in for ksoap2's HttpTransportSE (SOAP client library): POSTs the envelope to the service
// URL with the SOAP action and parses the reply (a SOAP fault comes with HTTP 500) into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	private final String url;
	/**
	 * This stub ignores the flag, unlike ksoap2, where setting it keeps the request and reply XML
	 * in requestDump and responseDump.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (envelope.version == SoapEnvelope.VER12) {
			conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
		} else {
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
		}
		conn.setFixedLengthStreamingMode(request.length);
		OutputStream out = conn.getOutputStream();
		out.write(request);
		out.close();
		int code = conn.getResponseCode();
		if (code >= 300 && code != 500) {
			conn.disconnect();
			throw new IOException("HTTP request failed, HTTP status: " + code);
		}
		InputStream in = code == 500 ? conn.getErrorStream() : conn.getInputStream();
		try {
			envelope.parse(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
