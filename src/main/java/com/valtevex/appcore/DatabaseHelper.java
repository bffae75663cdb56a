/*
 * Keeps the local chat in one SQLite table. Fragments queue the user's rows and mark rows read;
 * the sync side adds CMS replies without duplicates, picks undelivered rows and updates them by
 * uid. The public methods are synchronized on the helper instance, so they serialize only calls
 * made through the same object. It also converts between UTC server times and local display times.
 */
package com.valtevex.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The chat table. Times are "yyyy-MM-dd HH:mm:ss": the CMS's in UTC, the stored ones in the
 * phone's time zone.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "chat.db", TABLE = "chat_messages";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final int USER_ID = 1;

	public DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// server_msg_id defaults to 0 for rows without a CMS id, read_flag 0 makes inserted
		// replies unread, and delivery_flag -1 marks rows not yet delivered.
		db.execSQL("CREATE TABLE " + TABLE + " (uid INTEGER PRIMARY KEY AUTOINCREMENT, server_msg_id INTEGER DEFAULT 0,"
				+ " message TEXT, sender INTEGER, receiver INTEGER, read_flag INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
				+ " delivery_flag INTEGER DEFAULT -1, timestamp TEXT, sending_started_at TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Creates a new formatter on each call, because SimpleDateFormat keeps per-instance state and
	 * is not thread-safe.
	 */
	private static String format(Date date, TimeZone zone)
	{
		SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		f.setTimeZone(zone);
		return f.format(date);
	}

	public static String getCurrentTime()
	{
		return format(new Date(), TimeZone.getDefault());
	}

	public static String getCurrentServerTime()
	{
		return format(new Date(), TimeZone.getTimeZone("UTC"));
	}

	/** A CMS time as local time; a time that does not parse is kept as it is. */
	public static String getServerTimeString(String serverTime)
	{
		SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			// Parses the time as UTC and formats it in the phone's zone: 12:00:00 UTC shows as
			// 17:30:00 on a phone at UTC+5:30, and the date part moves too when the shift crosses
			// midnight.
			return format(f.parse(serverTime), TimeZone.getDefault());
		}
		catch (ParseException e)
		{
			return serverTime;
		}
	}

	private int queryInt(String sql, String... args)
	{
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try
		{
			// Returns 0 when the query gives no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
		finally
		{
			c.close();
		}
	}

	/** The newest CMS id held, the chat changeset sent to the CMS. */
	public synchronized int getLargestServerMsgId()
	{
		// IFNULL turns the NULL of an empty table into 0; own rows that keep the default 0 do not
		// raise the maximum.
		return queryInt("SELECT IFNULL(MAX(server_msg_id), 0) FROM " + TABLE);
	}

	public synchronized int getUnreadCountForRole(int role)
	{
		// Counts rows sent by the role that are not yet read.
		return queryInt("SELECT COUNT(*) FROM " + TABLE + " WHERE sender = ? AND read_flag = 0", String.valueOf(role));
	}

	/** Stores a reply from the CMS unless a row with its server_msg_id is already held. */
	public synchronized long insertServerMessages(ContentValues cv)
	{
		// Checks for a duplicate by server_msg_id; -1 is also what SQLiteDatabase.insert returns
		// on failure, so a skipped duplicate and a failed insert look the same to the caller.
		if (queryInt("SELECT COUNT(*) FROM " + TABLE + " WHERE server_msg_id = ?", cv.getAsString("server_msg_id")) > 0)
			return -1;
		return getWritableDatabase().insert(TABLE, null, cv);
	}

	/** Queues one of the user's messages to a role; BackgroundService sends it. */
	public synchronized long insertOwnMessage(int role, int type, String message)
	{
		ContentValues cv = new ContentValues();
		cv.put("message", message);
		cv.put("sender", USER_ID);
		cv.put("receiver", role);
		// Own rows start as read, so they never add to an unread count.
		cv.put("read_flag", 1);
		cv.put("type", type);
		// selectForSending picks up this row until its delivery_flag is updated to 1.
		cv.put("delivery_flag", -1);
		cv.put("timestamp", getCurrentTime());
		return getWritableDatabase().insert(TABLE, null, cv);
	}

	public synchronized int update(int uid, ContentValues cv)
	{
		return getWritableDatabase().update(TABLE, cv, "uid = ?", new String[] { String.valueOf(uid) });
	}

	private ArrayList<ChatMessages> select(String where, String... args)
	{
		ArrayList<ChatMessages> rows = new ArrayList<ChatMessages>();
		// Ordered by uid, which is insertion order; all columns are fetched, which ChatMessages
		// needs.
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "uid");
		try
		{
			while (c.moveToNext())
				rows.add(new ChatMessages(c));
		}
		finally
		{
			c.close();
		}
		return rows;
	}

	/** The user's rows the CMS does not have yet. */
	public synchronized ArrayList<ChatMessages> selectForSending()
	{
		return select("sender = ? AND delivery_flag <> 1", String.valueOf(USER_ID));
	}

	/** The conversation with a role, oldest first. */
	public synchronized ArrayList<ChatMessages> getMessagesForRole(int role)
	{
		// Matches rows whose sender or receiver is the role, so both directions of the
		// conversation are included.
		return select("sender = ? OR receiver = ?", String.valueOf(role), String.valueOf(role));
	}

	public synchronized void markReadForRole(int role)
	{
		ContentValues cv = new ContentValues();
		cv.put("read_flag", 1);
		// Only the role's incoming rows change.
		getWritableDatabase().update(TABLE, cv, "sender = ? AND read_flag = 0", new String[] { String.valueOf(role) });
	}
}
