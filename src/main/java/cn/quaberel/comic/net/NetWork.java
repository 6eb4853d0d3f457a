/*
 * Sends HTTP GET requests through open(), which applies timeouts, the user agent and the stored
 * session cookie, rejects any status other than 200, and saves any Set-Cookie values into
 * Config.sessionId for later requests. getServerString reads the whole body as UTF-8 text and
 * turns every failure into null, while downFile returns the raw stream and lets exceptions reach
 * the caller. getType reports the kind of active connection.
 */
package cn.quaberel.comic.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.quaberel.comic.util.Common;
import cn.quaberel.comic.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

//联网
public class NetWork {

	// 打开连接, 发送并保存服务器的会话Cookie
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A 15-second connect timeout and a 30-second read timeout, both in milliseconds.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (Config.ua != null && Config.ua.length() > 0)
			conn.setRequestProperty("User-Agent", Config.ua);
		if (Config.sessionId != null)
			conn.setRequestProperty("Cookie", Config.sessionId);
		// getResponseCode sends the request; a non-200 reply disconnects and throws, so callers
		// only read bodies of successful responses.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
		}
		// 头名不分大小写
		List<String> cookies = null;
		// The whole header map is scanned because the name may arrive in any letter case.
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
				cookies = header.getValue();
		if (cookies != null && cookies.size() > 0) {
			String session = "";
			for (String cookie : cookies)
				session += (session.length() > 0 ? "; " : "") + cookie.split(";", 2)[0];
			// The new string replaces the stored one entirely; cookies absent from this response
			// are not carried over.
			Config.sessionId = session;
		}
		return conn;
	}

	// GET, 返回内容; 失败返回null
	public static String getServerString(Context context, String url) {
		try {
			// Any failure, including a non-200 status thrown by open or a read error, ends in the
			// catch below and becomes null.
			InputStream is = open(url).getInputStream();
			return new String(Common.inputStream2Byte(is), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	// GET, 返回内容流; 失败抛出异常
	public static InputStream downFile(Context context, String url) throws IOException {
		// The caller owns the returned stream and the connection behind it.
		return open(url).getInputStream();
	}

	// 当前网络类型: "wifi", 其它为类型名, 无网络为null
	public static String getType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No network info and an unconnected network both count as no network.
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		return info.getTypeName();
	}
}
