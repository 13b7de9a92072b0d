/*
 * Sends one POST through a new DefaultHttpClient on each call, after toUri has made the URL
 * ASCII-only. It returns the UTF-8 body only when the status is 200. Every failure path logs a
 * warning and returns the empty string, and the client's connection manager is shut down on every
 * path.
 */
package com.vallelor.carwaher.parse;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 向php端发送请求并取得返回内容
 * 
 * The parameters travel in the URL's query string; the request is a POST with no body. Call it on
 * a worker thread. On any failure (bad URL, no connection, status other than 200) it returns "",
 * which the JSON parsers read as "no answer".
 */
@SuppressWarnings("deprecation")
public class PostGet {

	private static final String TAG = "PostGet";

	/**
	 * Fifteen seconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public static String executePost(String url) {
		if (url == null) {
			return "";
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			HttpPost httpRequest = new HttpPost(toUri(url));
			HttpResponse httpResponse = client.execute(httpRequest);
			int status = httpResponse.getStatusLine().getStatusCode();
			// The body is read before the status is checked, so a non-200 reply is still read in
			// full before it is discarded. A reply with no entity counts as an empty body.
			String body = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			if (status != 200) {
				Log.w(TAG, url + ": HTTP " + status);
				return "";
			}
			return body;
		} catch (IOException e) {
			Log.w(TAG, url + ": " + e);
			return "";
		} catch (URISyntaxException e) {
			Log.w(TAG, url + ": " + e);
			return "";
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 把地址中的中文（UTF-8）编码；含空格等非法字符的地址按各部分重新编码
	 */
	private static URI toUri(String url) throws IOException, URISyntaxException {
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			// URI rejects a URL such as one with a space in its path. URL then splits it, and the
			// multi-argument URI constructor quotes the illegal characters. A malformed URL throws
			// MalformedURLException here, which executePost catches as an IOException.
			URL u = new URL(url);
			uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
		}
		// toASCIIString percent-encodes non-ASCII characters, such as Chinese, as UTF-8 bytes.
		return new URI(uri.toASCIIString());
	}
}
