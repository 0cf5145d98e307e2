/*
 * Blocking HTTP helpers built on HttpURLConnection with 15-second connect and read timeouts. One
 * posts a URL-encoded form and returns the body as a string; the other streams a response into a
 * file under the SD card path. Both return null for any failure, including a non-200 status, and
 * always disconnect in finally.
 */
package com.ht.saae.net;

import com.ht.saae.constant.Constant;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP(S)请求工具
 */
public class HttpTools {

	private static final int TIMEOUT = 15000;

	/**
	 * 表单POST(UTF-8)，返回响应内容，失败返回null
	 */
	public static String httpPost_String(String url, List<NameValuePair> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Pairs are joined as name=value with '&', both UTF-8 URL-encoded; a null value gives
			// "name=", so (a,"x y"),(b,null) becomes "a=x+y&b=".
			for (NameValuePair p : form) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null) {
					sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is sent with a fixed Content-Length
			// rather than being buffered or chunked.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(in, bos);
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载文件到 SD卡/folder/fileName (folder为相对路径)，失败返回null
	 */
	public static File httpsDownload(String url, String folder, String fileName) {
		File dir = new File(Constant.SDCARD_PATH + File.separator + folder);
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The folder is created only after a 200 answer, so a failed request leaves no empty
			// directory.
			dir.mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} catch (Exception e) {
				// 下载不完整时删除
				out.close();
				file.delete();
				// Rethrown so the outer handler returns null instead of a partial file.
				throw e;
			} finally {
				in.close();
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns a connection that is not yet connected; the request goes out on the first call that
	 * needs the network, such as getResponseCode or getOutputStream.
	 */
	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Copies in 8 KB chunks until end of stream; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
