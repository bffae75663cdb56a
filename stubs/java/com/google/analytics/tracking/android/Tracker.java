/*
 * Stand-in for Google Analytics v3's Tracker, which no package registry serves. send() records
 * each hit in the log under the tag "GAv3" instead of sending it anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	public static final String LOG_TAG = "GAv3";

	private final String clientId;

	Tracker(String clientId) {
		this.clientId = clientId;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : hit.entrySet())
			if (e.getValue() != null)
				sorted.put(e.getKey(), e.getValue());
		Log.i(LOG_TAG, sorted.toString());
	}

	/** Only the client id ("&cid") is known; other keys give null. */
	public String get(String key) {
		return "&cid".equals(key) ? clientId : null;
	}
}
