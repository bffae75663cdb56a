/*
 * Works in two modes chosen by its arguments: without arguments it lists the stored messages, and
 * with a message id it shows that message. The list is rebuilt from MessagesData on every resume,
 * so read marks set on a detail screen show after going back. A tap opens a new InboxFragment with
 * the message id through the parent activity.
 */
package com.valtevex.appcore;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.scford.R;

/**
 * The inbox: the stored messages newest first, unread ones marked, or one message's detail.
 * Opening a message marks it read and offers its call-for-action.
 */
public class InboxFragment extends MyFragment implements AdapterView.OnItemClickListener
{
	private static final String KEY_MESSAGE_ID = "message_id";

	/**
	 * A reversed copy of the stored array; tap positions index into it, so it must match the rows
	 * shown.
	 */
	private Messages[] newestFirst;
	private ListView list;
	private Messages detail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() == null)
		{
			list = new ListView(getSherlockActivity());
			list.setOnItemClickListener(this);
			return list;
		}
		int id = getArguments().getInt(KEY_MESSAGE_ID);
		// Scans every stored message; if ids repeat, the last match wins.
		for (Messages m : MessagesData.getMessagesFromFile(getSherlockActivity()))
			if (m.getID() == id)
				detail = m;
		View v = inflater.inflate(R.layout.frag_detail, container, false);
		((TextView) v.findViewById(R.id.detail_title)).setText(detail.getSubject());
		((TextView) v.findViewById(R.id.detail_date)).setText(detail.getDate());
		((TextView) v.findViewById(R.id.detail_body)).setText(detail.getText());
		// The image name refers to a file in the app's private files directory; a blank name shows
		// no image.
		if (!detail.getImage().trim().equals(""))
			((ImageView) v.findViewById(R.id.detail_image)).setImageBitmap(BitmapFactory.decodeFile(
					getSherlockActivity().getFileStreamPath(detail.getImage().trim()).getAbsolutePath()));
		CallForAction cfa = detail.getCFA();
		if (cfa != null)
			cfa.addButtonTo((LinearLayout) v.findViewById(R.id.detail_actions), tracker,
					GATrackerMaps.getInboxCFAEvent(cfa.getType(), detail.getSubject(), detail.isReminder()));
		// The message is marked read when the detail view is built, not when it is resumed.
		MessagesData.markRead(getSherlockActivity(), id);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((NotificationManager) getSherlockActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel("NewMessages", 1);
		// The "NewMessages" notification cleared above is cleared in both modes; detail mode only
		// logs its views and returns, so the list is not rebuilt.
		if (detail != null)
		{
			actionBarTitleView.setText("Message");
			tracker.send(GATrackerMaps.VIEW_INBOX_DETAIL);
			if (detail.isReminder())
				tracker.send(GATrackerMaps.getReminderViewEvent(detail.getSubject()));
			return;
		}
		actionBarTitleView.setText("Messages");
		tracker.send(GATrackerMaps.VIEW_INBOX);
		Messages[] stored = MessagesData.getMessagesFromFile(getSherlockActivity());
		newestFirst = new Messages[stored.length];
		String[] rows = new String[stored.length];
		for (int i = 0; i < stored.length; i++)
		{
			// Reverses the order: with three stored messages, row 0 shows stored[2] and row 2
			// shows stored[0].
			newestFirst[i] = stored[stored.length - 1 - i];
			// Unread rows get a "[New] " prefix, and the subject and date go on separate lines.
			rows[i] = (newestFirst[i].isRead() ? "" : "[New] ") + newestFirst[i].getSubject() + "\n" + newestFirst[i].getDate();
		}
		list.setAdapter(new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		InboxFragment f = new InboxFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_MESSAGE_ID, newestFirst[position].getID());
		f.setArguments(args);
		parentActivity.onFragmentReplaceRequest(f, false);
	}
}
