/*
 * A Volley request that builds a multipart/form-data body by hand. Each param becomes a text part,
 * the file's bytes follow as one octet-stream part, and a closing boundary ends the body. The body
 * is rebuilt in memory on every getBody call, and the reply bytes are decoded with the charset
 * named in the headers.
 */
package com.obrerel.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one file as a multipart/form-data POST: the params as text parts, the file under
 * filePartName. The reply body is handed over as a String.
 */
public class FileUploadRequest extends Request<String> {
	/**
	 * Must not appear inside any part's content, or the server would split the body at that point.
	 */
	private static final String BOUNDARY = "----ObrerelFormBoundary7MA4YWxkTrZu0gW";
	private final Response.Listener<String> listener;
	private final String filePartName;
	private final File file;
	private final HashMap<String, String> params;

	public FileUploadRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String filePartName, File file,
			HashMap<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.filePartName = filePartName;
		this.file = file;
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each part is the boundary line, a header, a blank line, then the value and CRLF.
				// A null value would be written as the text "null" by string concatenation.
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
			}
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filePartName
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// The whole file is copied into the output buffer before anything is sent.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file part, and the trailing -- marks the final boundary.
			write(out, "\r\n--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			// A read failure reaches Volley as AuthFailureError, the only checked exception
			// getBody is declared to throw.
			throw new AuthFailureError("cannot read " + file, e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// Falls back to UTF-8 when the headers name no charset.
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name falls back to the platform's default charset.
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
