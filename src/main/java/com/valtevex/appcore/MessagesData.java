/*
 * Keeps the inbox as one JSON object in a private file, reading the whole list and rewriting it on
 * every change. The synchronized methods serialize each read-modify-write, so an append and a
 * mark-read cannot interleave and lose each other's update. Messages are stored as raw JSON
 * objects and wrapped into Messages only when read.
 */
package com.valtevex.appcore;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox store, messages_data.txt: {"messages_list": [...]} in the order received.
 */
public class MessagesData
{
	public static final String MESSAGES_FILE = "messages_data.txt";

	private static JSONArray readList(Context ctxt)
	{
		// A missing or unreadable file comes back from MyIO as an empty string, which is what gets
		// parsed here.
		return MyJSONData.parseList(MyIO.fileToString(ctxt, MESSAGES_FILE), "messages_list");
	}

	private static boolean writeList(Context ctxt, JSONArray list)
	{
		try
		{
			// Rewrites the whole file under the single key messages_list; a JSONException from put
			// is reported as false instead of being thrown.
			return MyIO.writeStringToFile(ctxt, MESSAGES_FILE, new JSONObject().put("messages_list", list).toString());
		}
		catch (JSONException e)
		{
			return false;
		}
	}

	/** Adds the messages after the stored ones. */
	public static synchronized boolean appendMessages(Context ctxt, JSONArray newMessages)
	{
		JSONArray list = readList(ctxt);
		// Each new message goes after the stored ones, so the file keeps arrival order.
		for (int i = 0; i < newMessages.length(); i++)
			list.put(newMessages.opt(i));
		return writeList(ctxt, list);
	}

	/** The stored messages in the order received. */
	public static synchronized Messages[] getMessagesFromFile(Context ctxt)
	{
		JSONArray list = readList(ctxt);
		Messages[] msgs = new Messages[list.length()];
		for (int i = 0; i < msgs.length; i++)
			msgs[i] = new Messages(list.optJSONObject(i));
		return msgs;
	}

	public static int countUnread(Context ctxt)
	{
		int n = 0;
		// Counts over a fresh read of the file on every call.
		for (Messages m : getMessagesFromFile(ctxt))
			if (!m.isRead())
				n++;
		return n;
	}

	public static synchronized boolean markRead(Context ctxt, int id)
	{
		JSONArray list = readList(ctxt);
		try
		{
			// Every entry with a matching id is marked, so duplicate ids all become read; with no
			// match the list is still written back unchanged.
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).optInt("id") == id)
					list.getJSONObject(i).put("read", true);
		}
		catch (JSONException e)
		{
			return false;
		}
		return writeList(ctxt, list);
	}
}
