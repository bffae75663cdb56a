/*
 * Reads one inbox message from a JSON object and builds its call-for-action on demand.
 */
package com.valtevex.appcore;

import org.json.JSONObject;

/**
 * One inbox message: from the CMS, or a reminder written by BackgroundService (negative id).
 * Call-for-action types: 0 none, 1 call, 2 web link, 3 refer a friend.
 */
public class Messages
{
	private final int id, cfaType;
	private final String subject, text, date, img, cfaDetails;
	private final boolean read;

	public Messages(JSONObject json)
	{
		// The opt getters never throw: a missing key gives 0, "" or false, so a missing cfa_type
		// means no call-for-action and a missing img means no image.
		id = json.optInt("id");
		subject = json.optString("subject");
		text = json.optString("text");
		date = json.optString("date");
		img = json.optString("img");
		read = json.optBoolean("read");
		cfaType = json.optInt("cfa_type");
		cfaDetails = json.optString("cfa_details");
	}

	public int getID() { return id; }
	public String getSubject() { return subject; }
	public String getText() { return text; }
	public String getDate() { return date; }
	public String getImage() { return img; }
	public boolean isRead() { return read; }
	public boolean isReminder() { return id < 0; }

	/** The message's call-for-action, or null when it has none. */
	public CallForAction getCFA()
	{
		// Builds a new object on each call, labelled by CallForAction.defaultLabel for its type.
		return cfaType == 0 ? null : new CallForAction(cfaType, CallForAction.defaultLabel(cfaType), cfaDetails);
	}
}
