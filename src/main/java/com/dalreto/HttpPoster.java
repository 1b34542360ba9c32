/*
 * Sends URL-encoded form data over HTTPS and returns the response body as a string. postForm
 * builds the query from the map, encodes it as UTF-8 and passes it to doRequest. doRequest opens
 * an HttpsURLConnection, writes the body, and reads either the error stream or the normal stream
 * through readString and readBytes. installTrustAllCertificates stands apart from this path: it
 * replaces the process-wide default socket factory, so it affects every later HttpsURLConnection
 * that uses the default.
 */
package com.dalreto;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpPoster {
	/**
	 * Delegates each check to the platform's default hostname verifier, so it accepts exactly the
	 * hosts that the default accepts.
	 */
	public static final HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	private final String protocol = "HTTP";
	/**
	 * Applied to both the connect and the read timeout, 15 seconds each.
	 */
	public final int timeoutMillis = 15000;

	public String postForm(String url, Map<String, String> params)
			throws IOException, Exception {
		String queryString = buildQuery(params);
		byte[] entityBytes = null;
		// With a null map the request is sent with no body at all.
		if (params != null) {
			entityBytes = queryString.getBytes("utf-8");
		}
		return doRequest(url, entityBytes, "utf-8");
	}

	public static void installTrustAllCertificates() {
		// 使用系统默认的信任证书
		// 安装信任证书
		SSLContext sc;
		try {
			 TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			 // A null KeyStore makes the factory use the platform's default trusted certificates,
			 // so the TLS context trusts the same authorities as the system.
			 tmf.init((KeyStore) null);
			 TrustManager[] trustCerts = tmf.getTrustManagers();
			 sc = SSLContext.getInstance("TLS");
		     sc.init(null, trustCerts, new java.security.SecureRandom());  
		     // Becomes the default for every HttpsURLConnection created afterwards, not only for
		     // those opened by this class.
		     HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {		
			// A failure is only printed, and the previous default factory stays in place.
			e.printStackTrace();
		}

	} 

	
	/**
	 * 请求服务器
	 * 
	 * @param entityBytes
	 *            待上传数据
	 * @param reportEncoding
	 *            返回报告的字符集
	 * @throws IOException
	 *             参数异常、或IO异常
	 */
	private String doRequest(String url, byte[] entityBytes,
			String reportEncoding) throws IOException, Exception {
		URL u = new URL(url);
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) u.openConnection();
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

			if (entityBytes != null) {
				OutputStream os = connection.getOutputStream();
				os.write(entityBytes);
				os.flush();
				os.close();
			}

			// Reading the code completes the exchange. For 400 and above the error stream is read,
			// because getInputStream would throw, so the server's error body is still returned.
			int responseCode = connection.getResponseCode();

			if (responseCode >= 400) {
				Log.e(protocol,"Request Error code from server: " + responseCode);
				InputStream is = connection.getErrorStream();
				{
					return readString(is, reportEncoding);
				}
			}

			InputStream is = connection.getInputStream();
			{
				return readString(is, reportEncoding);
			}
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception exp) {
			throw exp;
		} finally {
			// Runs on every path, after the body has already been read into a string.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return null if params is null or count of params is 0; else use 'utf-8'
	 *         charset to encode the param value
	 */
	private String buildQuery(Map<String, String> params) throws IOException {
		// Returns null for both a null map and an empty map.
		if (params == null || params.size() == 0) {
			return null;
		}
		String query = null;
		for (String key : params.keySet()) {
			Object obj = params.get(key);
			// Entries with null values are dropped along with their keys. For a map iterating a=1,
			// b=null, c="x y", the result is a=1&c=x+y.
			if (obj == null) {
				continue;
			}
			String value = URLEncoder.encode(obj.toString(), "utf-8");
			if (query == null) {
				query = "";
			} else {
				query += "&";
			}

			// Only the value is URL-encoded, and the key is appended as given.
			query += key + "=" + value;
		}

		return query;
	}

	public static String readString(InputStream is, String charset)
			throws IOException {
		byte[] responseBytes = readBytes(is);
		return new String(responseBytes, charset);
	}

	/**
	 * Note: it will close this stream
	 */
	public static byte[] readBytes(InputStream is) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int n = 0;

			// read returns -1 at end of stream. The loop also stops on a zero-byte read.
			while ((n = is.read(buf)) > 0) {
				stream.write(buf, 0, n);
			}

			return stream.toByteArray();
		} catch (Exception exp) {
			// Any read failure gives null instead of an exception. The finally block still closes
			// both streams.
			return null;
		} finally {
			try {
				stream.close();
				is.close();
			} catch (IOException ioe) {
			}
		}
	}
}
