/*
 * Runs blocking HttpURLConnection requests on the calling thread: parameters go into the query
 * string for GET or into a form-encoded body for POST. A 200 response body is read fully into
 * memory and passed, with the charset from its Content-Type, to the given HttpResponseHandler.
 * Timeouts and I/O errors become NetException with different messages, and the connection is
 * disconnected however the call ends.
 */
package com.selritra.raiders.net.base;

import android.content.Context;

import com.selritra.raiders.exception.NetException;
import com.selritra.raiders.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 同步 HTTP 请求, 须在后台线程中调用; 失败或非 200 应答抛出 NetException
 */
public class SyncHttpClient {
	private static final String TAG = "SyncHttpClient";
	/**
	 * 10 s to connect and 20 s between reads; exceeding either surfaces as SocketTimeoutException.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private Context mContext;

	public SyncHttpClient(Context context) {
		mContext = context;
	}

	public void get(String url, RequestParams params, HttpResponseHandler handler) {
		get(url, params, handler, false);
	}

	/**
	 * isPost turns this same method into a POST; the three-argument overload always sends a GET.
	 */
	public void get(String url, RequestParams params, HttpResponseHandler handler, boolean isPost) {
		String query = params == null ? "" : params.getEncodedString();
		if (!isPost && query.length() > 0) {
			// Joins with '&' when the URL already has a query, e.g. "a?x=1" plus "y=2" becomes
			// "a?x=1&y=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		MyLog.d(TAG, (isPost ? "POST " : "GET ") + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (isPost) {
				byte[] body = query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming sends the body length as Content-Length without
				// buffering, so exactly body.length bytes must be written.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Every status other than 200, other 2xx codes included, counts as failure and the
			// handler is never called.
			if (code != HttpURLConnection.HTTP_OK) {
				MyLog.d(TAG, "response code=" + code);
				throw new NetException(NetException.MSG_NET_ERROR);
			}
			handler.onResponse(readAll(conn.getInputStream()), getCharset(conn.getContentType()));
		} catch (SocketTimeoutException e) {
			throw new NetException(NetException.MSG_NET_TIMEOUT);
		} catch (IOException e) {
			MyLog.d(TAG, "error=" + e);
			throw new NetException(NetException.MSG_NET_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Takes the charset parameter from a value such as text/html; charset="utf-8", giving utf-8
	 * with quotes removed; null when absent, so the handler keeps UTF-8.
	 */
	private static String getCharset(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				return part.substring("charset=".length()).replace("\"", "");
			}
		}
		return null;
	}
}
