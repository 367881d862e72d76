/*
 * Encodes the parameters as a form string, appends it to the URL for GET or writes it as the body
 * for POST, then reads the whole response into memory and parses it as one JSON object. Any
 * exception along the way yields null.
 */
package com.galvavo.ladyload;

import com.galvavo.lib.Util;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a GET or POST request with form parameters and reads the answer as one JSON object.
 */
public class JSONParser {

	/**
	 * The JSON object the server answers, or null when the request or the parsing fails.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String query = encode(params);
			// Any method other than exactly "POST" is sent as a GET.
			boolean post = "POST".equals(method);
			if (!post && !query.isEmpty()) {
				// A URL that already has a query string gets "&y=2" appended; otherwise "?y=2"
				// starts one.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(query.getBytes("UTF-8"));
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Util.copyAndClose(connection.getInputStream(), body);
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private String encode(List<NameValuePair> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair pair : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			// URLEncoder escapes "&" and "=" and turns spaces into "+", so a value like "a b&c"
			// stays one field: "a+b%26c".
			query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return query.toString();
	}
}
