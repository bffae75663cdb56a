/*
 * Fetches a URL on AsyncTask's background thread, retrying back to back, then passes the body, or
 * "" after the last failed try, to the listener on the main thread through onPostExecute.
 */
package com.valtevex.appcore;

import android.os.AsyncTask;

/**
 * Fetches the body of a URL off the main thread and hands it to the listener on the main thread.
 * The int given to the constructor is how many times the request is tried before giving up; a
 * request that never succeeds hands on "".
 */
public class AsyncInvokeURLTask extends AsyncTask<String, Void, String>
{
	public interface OnPostExecuteListener
	{
		void onPostExecute(String result);
	}

	private final OnPostExecuteListener listener;
	private final int attempts;

	public AsyncInvokeURLTask(OnPostExecuteListener listener, int attempts)
	{
		this.listener = listener;
		// Clamps to at least one try, so a count of 0 or less still makes one request.
		this.attempts = Math.max(1, attempts);
	}

	@Override
	protected String doInBackground(String... urls)
	{
		for (int i = 0; i < attempts; i++)
		{
			// Only the first URL given to execute is fetched; a null body counts as a failed try,
			// and the next try starts at once with no pause.
			String body = RestClient.request(urls[0], null);
			if (body != null)
				return body;
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (listener != null)
			listener.onPostExecute(result);
	}
}
