/*
 * Fetches a URL with a GET and returns the body as UTF-8 text, keeping the status code of the
 * latest call in a static field that getResponseCode reads. Read the code after doGet returns and
 * before the next doGet, which resets it to 0 and leaves it there if no status arrives.
 */
package com.evsabex.httputil;

import com.velvatix.app.ATXLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET. The status of the last request is kept for getResponseCode.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;
	private static int response_code;

	/**
	 * Returns the body of the response, or "" when the request fails.
	 */
	public static String doGet(String url) {
		response_code = 0;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			response_code = connection.getResponseCode();
			// Statuses of 400 and up carry their body on the error stream, which can be null,
			// hence the check below.
			InputStream in = response_code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) > 0)
					body.write(buffer, 0, read);
				in.close();
			}
			connection.disconnect();
		} catch (IOException e) {
			ATXLog.addError(e.toString());
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	public static int getResponseCode() {
		return response_code;
	}
}
