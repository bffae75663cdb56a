/*
 * Sends GET or POST requests with HttpURLConnection and parses the body as a JSON object. request
 * returns the raw body or null. toJSON turns null or unparseable text into an empty object, so no
 * I/O or JSON error ever reaches the caller.
 */
package com.valtevex.appcore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests to the CMS. A failed request or a reply that is not a JSON object gives an empty
 * JSONObject, so callers only need to look for the keys they expect.
 */
public class RestClient
{
	/**
	 * In milliseconds, and applied to both connecting and reading, so one call can wait up to
	 * about 60 seconds in all.
	 */
	private static final int TIMEOUT = 30000;

	public static JSONObject connectJSON(String url)
	{
		return toJSON(request(url, null));
	}

	/** Posts the entity as the request body, with the entity's own content type. */
	public static JSONObject connectJSONbyPost(String url, HttpEntity entity)
	{
		return toJSON(request(url, entity));
	}

	/** The body of a GET (entity null) or POST; null when the request fails. */
	static String request(String url, HttpEntity entity)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A null entity keeps the default GET; a non-null one switches the request to POST and
			// writes the body.
			if (entity != null)
			{
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// When the entity has no content type, the header is left unset.
				if (entity.getContentType() != null)
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			// For an error status of 400 or above, getInputStream throws, and the request comes
			// back as null.
			InputStream in = conn.getInputStream();
			try
			{
				return MyIO.readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			// Runs after the return value is computed, on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static JSONObject toJSON(String body)
	{
		try
		{
			if (body != null)
				return new JSONObject(body);
		}
		catch (JSONException e)
		{}
		return new JSONObject();
	}
}
