// Stand-in for xUtils' HttpUtils (HTTP helper library, not served by any registry): sends the
// params as a multipart/form-data POST with HttpURLConnection on a background thread and reports
// the UTF-8 reply (or the failure) to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				try {
					final String result = post(method, url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private String post(HttpMethod method, String url, RequestParams params) throws Exception {
		String boundary = "----xutils" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// This always builds a multipart/form-data body, even when no File was added, whereas
		// xUtils sends string-only body parameters URL-encoded and uses multipart only when a file
		// is present.
		for (Object[] param : params.bodyParams) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
			if (param[1] instanceof File) {
				File file = (File) param[1];
				head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				body.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, body);
				in.close();
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param[1];
				body.write(head.getBytes("UTF-8"));
			}
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		int code = conn.getResponseCode();
		if (code >= 300) {
			String message = "HTTP " + code + " " + conn.getResponseMessage();
			conn.disconnect();
			throw new Exception(message);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, reply);
		in.close();
		conn.disconnect();
		return reply.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
