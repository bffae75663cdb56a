/*
 * Shows and sends the chat with one role, chosen by initExtraInt, using DatabaseHelper as the
 * store and BackgroundService to carry messages. Sent text and photos are queued as undelivered
 * rows and a sync is requested at once; the service's chat-update local broadcast then redraws the
 * list. The observer registration and the receiver exist only between onResume and onPause, and
 * onResume redraws in any case. A photo's target path is kept in MyJSONData across the camera
 * round trip.
 */
package com.valtevex.appcore;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valtevex.scford.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Chat with the role in initExtraInt: -2 the service advisor (live quote, which may also send a
 * photo), -1 the CEO. While shown it is the service's chat observer, asks for express syncs and
 * refreshes on the chat update broadcast.
 */
public class ChatAdvisorFragment extends MyFragment implements View.OnClickListener
{
	private static final int REQUEST_PHOTO = 41;

	private DatabaseHelper dbHelper;
	private ListView chatList;
	private EditText input;

	/**
	 * Redraws the whole list on every chat-update broadcast; it is registered only while the
	 * fragment is resumed.
	 */
	private final BroadcastReceiver chatUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refresh();
		}
	};

	/** Where chat photos are kept; made on first use. */
	public static File getAlbumDir()
	{
		// Returns the same folder on every call; the camera app writes photos here, and only their
		// file names go into chat rows.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Accessbox/Chat");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	private boolean isLiveQuote()
	{
		return initExtraInt == -2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		dbHelper = new DatabaseHelper(getSherlockActivity());
		View v = inflater.inflate(R.layout.frag_chat, container, false);
		chatList = (ListView) v.findViewById(R.id.chat_list);
		input = (EditText) v.findViewById(R.id.chat_input);
		v.findViewById(R.id.chat_send).setOnClickListener(this);
		View photo = v.findViewById(R.id.chat_photo);
		photo.setVisibility(isLiveQuote() ? View.VISIBLE : View.GONE);
		photo.setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		actionBarTitleView.setText(isLiveQuote() ? "Live Quote" : "Talk to the CEO");
		tracker.send(isLiveQuote() ? GATrackerMaps.VIEW_LIVE_QUOTE : GATrackerMaps.VIEW_CEO_CHAT);
		((NotificationManager) getSherlockActivity().getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(isLiveQuote() ? "NewChatByAdvisor" : "NewChatByCEO", 1);
		// The new-chat notification for this role (its tag plus id 1) has just been cleared; the
		// role is now registered with the service, and onPause undoes this, so the two calls must
		// stay paired.
		BackgroundService.setChatRoleObserver(initExtraInt);
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(chatUpdateReceiver,
				new IntentFilter(BackgroundService.INTENT_FILTER_CHAT_UPDATE_ACTION));
		// Syncs first, then draws from the local table; rows that the sync brings in appear
		// through the broadcast.
		requestSync();
		refresh();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		BackgroundService.unsetChatRoleObserver();
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(chatUpdateReceiver);
	}

	/** Asks the service to sync now and then every DELAY_EXPRESS. */
	private void requestSync()
	{
		Intent i = new Intent(getSherlockActivity(), BackgroundService.class);
		i.putExtra(BackgroundService.INTENT_EXTRA_NEW_DELAY_KEY, BackgroundService.DELAY_EXPRESS);
		getSherlockActivity().startService(i);
	}

	/** Shows this role's rows and marks the incoming ones read. */
	private void refresh()
	{
		ArrayList<String> rows = new ArrayList<String>();
		for (ChatMessages m : dbHelper.getMessagesForRole(initExtraInt))
		{
			// Own rows have sender USER_ID, and every other row in this conversation is labelled
			// by the role; for example, -2 gives "Service Advisor".
			String who = m.getSenderId() == DatabaseHelper.USER_ID ? "You" : isLiveQuote() ? "Service Advisor" : "CEO";
			String text = m.getMessageType() == 1 ? "[Photo]" : m.getMessage();
			// "(sending)" marks own rows whose delivery_flag is not 1, which is still -1 from
			// insertOwnMessage; incoming rows never get it.
			String state = m.getSenderId() == DatabaseHelper.USER_ID && m.getDeliveryFlag() != 1 ? " (sending)" : "";
			rows.add(who + ": " + text + "\n" + m.getTimestamp() + state);
		}
		chatList.setAdapter(new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_list_item_1, rows));
		// Rows are marked read after drawing, so the unread count for this role stays at 0 while
		// the chat is open.
		dbHelper.markReadForRole(initExtraInt);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.chat_send:
				String text = input.getText().toString().trim();
				if (text.equals(""))
					return;
				// Type 0 means text; the row goes in undelivered and shows at once with
				// "(sending)", before the sync is requested.
				dbHelper.insertOwnMessage(initExtraInt, 0, text);
				tracker.send(isLiveQuote() ? GATrackerMaps.EVENT_LIVE_QUOTE_SEND_TEXT : GATrackerMaps.EVENT_CEO_CHAT_SEND);
				input.setText("");
				refresh();
				requestSync();
				break;

			case R.id.chat_photo:
				tracker.send(GATrackerMaps.EVENT_LIVE_QUOTE_CLICK_SNAP);
				File photo = new File(getAlbumDir(), "quote_" + System.currentTimeMillis() + ".jpg");
				// The target path is saved before the camera starts and read back in
				// onActivityResult instead of being kept in a field, which would be lost if the
				// activity were recreated in the meantime.
				MyJSONData.editMyData(getSherlockActivity(), new String[] { MyJSONData.FIELD_QUOTE_PHOTO_ATTEMPT_PATH },
						new String[] { photo.getAbsolutePath() }, MyJSONData.TYPE_OWN);
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				try
				{
					startActivityForResult(camera, REQUEST_PHOTO);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(getSherlockActivity(), "Please install a camera app and try again!", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK)
			return;
		File photo = new File(new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_OWN).fetchData(MyJSONData.FIELD_QUOTE_PHOTO_ATTEMPT_PATH));
		// The file exists only if the camera app wrote it; only its name is stored, as a type-1
		// message.
		if (photo.isFile())
		{
			dbHelper.insertOwnMessage(initExtraInt, 1, photo.getName());
			tracker.send(GATrackerMaps.EVENT_LIVE_QUOTE_SEND_SNAP);
			refresh();
			requestSync();
		}
		// The saved path is dropped whether or not a photo was sent.
		MyJSONData.deleteMapping(getSherlockActivity(), MyJSONData.FIELD_QUOTE_PHOTO_ATTEMPT_PATH, MyJSONData.TYPE_OWN);
	}
}
