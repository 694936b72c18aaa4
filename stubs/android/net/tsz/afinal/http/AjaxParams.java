/*
 * Stand-in for the afinal library's AjaxParams (afinal can't be had from a registry): the form
 * fields of a request.
 */
package net.tsz.afinal.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> params = new LinkedHashMap<>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/** The fields form-encoded in UTF-8, as the body of a POST. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
