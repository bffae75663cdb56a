/*
 * Holds one call-for-action as a type, a label and a details string, maps the type to the Android
 * intent that carries it out, and builds a tappable button that logs an analytics hit and then
 * launches that intent. Messages creates these through getCFA, using defaultLabel for the label.
 */
package com.valtevex.appcore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Tracker;

import java.io.Serializable;
import java.util.Map;

/**
 * A button under a message or offer. Types: 1 call the number in details, 2 open the web link in
 * details, 3 refer a friend by sharing the text in details; 0 means none.
 */
public class CallForAction implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int TYPE_CALL = 1, TYPE_WEB = 2, TYPE_REFER = 3;

	private final int type;
	private final String label, details;

	public CallForAction(int type, String label, String details)
	{
		this.type = type;
		this.label = label;
		this.details = details;
	}

	public int getType() { return type; }
	public String getLabel() { return label; }
	public String getDetails() { return details; }

	static String defaultLabel(int type)
	{
		switch (type)
		{
			case TYPE_CALL: return "Call";
			case TYPE_WEB: return "Visit";
			case TYPE_REFER: return "Refer a Friend";
		}
		// Type 0 and unknown types get an empty label.
		return "";
	}

	/** The intent that carries out this action, or null for type 0 or an unknown type. */
	public Intent getIntent()
	{
		switch (type)
		{
			case TYPE_CALL:
				// details holds the bare number, and the "tel:" scheme is added here; ACTION_CALL
				// dials without a further step from the user.
				return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + details));
			case TYPE_WEB:
				return new Intent(Intent.ACTION_VIEW, Uri.parse(details));
			case TYPE_REFER:
				// A plain ACTION_SEND, so whichever app handles it receives details as the shared
				// text in EXTRA_TEXT.
				return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, details);
		}
		return null;
	}

	/**
	 * Adds this action's button, its label on it, at the end of holder. A tap sends the analytics
	 * hit and starts the action.
	 */
	public void addButtonTo(final LinearLayout holder, final Tracker tracker, final Map<String, String> hit)
	{
		TextView button = new TextView(holder.getContext());
		button.setText(label);
		// Padding is in pixels, and the colours are ARGB values: a blue background with white
		// text.
		button.setPadding(24, 24, 24, 24);
		button.setBackgroundColor(0xFF1565C0);
		button.setTextColor(0xFFFFFFFF);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The hit is sent before the launch, so a tap is counted even when no app can
				// handle the intent.
				tracker.send(hit);
				try
				{
					holder.getContext().startActivity(getIntent());
				}
				catch (ActivityNotFoundException | SecurityException e)
				{
					// Covers both a missing handler app and a refused permission, such as the one
					// ACTION_CALL needs; the user sees a toast and nothing else happens.
					Toast.makeText(holder.getContext(), "No app can open this!", Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.addView(button);
	}
}
