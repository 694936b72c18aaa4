/*
 * Stand-in for the afinal library's FinalHttp (afinal can't be had from a registry): a real HTTP
 * POST of form fields, sent off the main thread, its answer handed to the callback on the main
 * thread.
 *
 * The system property stubs.server (for example http://127.0.0.1:8080) points every request at
 * the server replacement in stubs/server: the URL's scheme, host and port are replaced by it,
 * its path and query kept. Unset, URLs go out as written.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
		new Thread(() -> {
			int status = 0;
			try {
				HttpURLConnection c = open(url);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
				status = c.getResponseCode();
				if (status / 100 != 2) {
					throw new IOException("HTTP " + status + " " + c.getResponseMessage());
				}
				String answer = new String(read(c.getInputStream()), StandardCharsets.UTF_8);
				main.post(() -> callBack.onSuccess(answer));
			} catch (IOException e) {
				int errorNo = status;
				main.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
			}
		}).start();
	}

	/** Opens the URL, pointed at the server that stubs.server names when it is set. */
	static HttpURLConnection open(String url) throws IOException {
		String server = System.getProperty("stubs.server", "");
		if (!server.isEmpty()) {
			URI u = URI.create(url);
			url = server + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		return c;
	}

	static byte[] read(InputStream in) throws IOException {
		try (in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
