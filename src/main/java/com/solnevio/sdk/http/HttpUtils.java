/*
 * Posts form-encoded parameters on a new thread and hands the parsed JSON reply back on the main
 * thread. A reply counts as success only when it parses and its code is 0. Anything else goes to
 * onFailure with the server's msg or a fixed network-error text, including network errors and
 * bodies that are not JSON.
 */
package com.solnevio.sdk.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/** When set (e.g. "http://127.0.0.1:8080"), every request goes to this base in place of its URL's scheme and host. */
	public static String baseUrl;

	/**
	 * 表单POST，回复{"code":0,"msg":…,"data":…}，code为0成功。回调在主线程。
	 */
	public static void post(final String url, final Map<String, String> params, final HttpListener listener) {
		// Bound to the main looper rather than the caller's, so callbacks run on the UI thread
		// whichever thread calls post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				String msg;
				try {
					reply = new JSONObject(request(url, params));
					msg = reply.optString("msg");
				} catch (Exception e) {
					// Any exception from the request or the parsing leaves reply null, so
					// onFailure gets this text.
					msg = "网络异常，请稍后再试";
				}
				final JSONObject result = reply;
				final String info = msg;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A missing code reads as -1 and fails; a reply with code 3 passes its msg
						// to onFailure.
						if (result != null && result.optInt("code", -1) == 0) {
							listener.onSuccess(result, info);
						} else {
							listener.onFailure(info);
						}
					}
				});
			}
		}).start();
	}

	private static String request(String url, Map<String, String> params) throws Exception {
		URL u = new URL(url);
		if (baseUrl != null) {
			u = new URL(baseUrl + u.getFile());
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as empty, so {userName=null} encodes as userName=.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here for error status codes, and post turns that into a
		// failure.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies in 4 KB chunks until read reports the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
