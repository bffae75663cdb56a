/*
 * Wraps one row of the chat table as read-only values; DatabaseHelper builds these from a cursor.
 */
package com.valtevex.appcore;

import android.database.Cursor;

/**
 * One chat row. Incoming rows have sender -1 (CEO) or -2 (service advisor) and receiver 1 (the
 * user); the user's own rows are the reverse. Type 0 is text, 1 a photo whose file name is the
 * message. delivery_flag 1 means the CMS has the row.
 */
public class ChatMessages
{
	private final int uid, sender, receiver, type, deliveryFlag;
	private final String message, timestamp;

	/**
	 * Reads the cursor's current row by column name, so the caller must have moved the cursor onto
	 * a row and selected every column used here; a missing column makes getColumnIndexOrThrow
	 * throw IllegalArgumentException.
	 */
	ChatMessages(Cursor c)
	{
		uid = c.getInt(c.getColumnIndexOrThrow("uid"));
		sender = c.getInt(c.getColumnIndexOrThrow("sender"));
		receiver = c.getInt(c.getColumnIndexOrThrow("receiver"));
		type = c.getInt(c.getColumnIndexOrThrow("type"));
		deliveryFlag = c.getInt(c.getColumnIndexOrThrow("delivery_flag"));
		message = c.getString(c.getColumnIndexOrThrow("message"));
		timestamp = c.getString(c.getColumnIndexOrThrow("timestamp"));
	}

	public int getUid() { return uid; }
	public int getSenderId() { return sender; }
	public int getReceiverId() { return receiver; }
	public int getMessageType() { return type; }
	public int getDeliveryFlag() { return deliveryFlag; }
	public String getMessage() { return message; }
	public String getTimestamp() { return timestamp; }
}
