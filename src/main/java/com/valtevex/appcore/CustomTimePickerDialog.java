/*
 * Wraps the caller's listener so the chosen time is rounded before it is passed on.
 */
package com.valtevex.appcore;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker for appointments: the time handed on is rounded to the nearest quarter hour.
 */
public class CustomTimePickerDialog extends TimePickerDialog
{
	public static final int MINUTE_STEP = 15;

	public CustomTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView)
	{
		super(context, new OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hour, int min)
			{
				// Minutes round to the nearest step, and an overflow past the end of the day rolls
				// over: 10:07 gives 10:00, 10:08 gives 10:15, and 23:53 gives 00:00.
				int total = (hour * 60 + Math.round(min / (float) MINUTE_STEP) * MINUTE_STEP) % (24 * 60);
				listener.onTimeSet(view, total / 60, total % 60);
			}
		}, hourOfDay, minute, is24HourView);
	}
}
