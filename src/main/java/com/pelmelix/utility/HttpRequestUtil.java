package com.pelmelix.utility;

import com.pelmelix.http.HttpHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP requests. */
public class HttpRequestUtil
{
	/**
	 * POSTs the JSON body with the headers and returns the JSON object the server answers (also with an error code),
	 * or null when it answers nothing. acceptJson asks the server for JSON.
	 */
	public static JSONObject postJson(URL url, String jsonBody, HttpHeader[] headers, boolean acceptJson) throws IOException, JSONException
	{
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (acceptJson)
				connection.setRequestProperty("Accept", "application/json");
			for (HttpHeader header : headers)
				connection.setRequestProperty(header.name, header.value);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(jsonBody.getBytes("UTF-8"));
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();
			String text = body.toString("UTF-8").trim();
			return text.isEmpty() ? null : new JSONObject(text);
		} finally {
			connection.disconnect();
		}
	}
}
