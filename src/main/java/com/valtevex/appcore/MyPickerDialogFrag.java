/*
 * A dialog fragment that shows a date picker, a time picker or a list of service centers, chosen
 * by an int stored in its arguments, and returns the user's choice as a string. Callers build it
 * with newInstance, set a target fragment and request code, then show it. onCreateDialog reads the
 * type back and builds the matching dialog with this fragment as its listener. Each callback
 * formats its value and passes it to sendResultToTarget, which hands the string and the original
 * request code to the target fragment.
 */
package com.valtevex.appcore;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

public class MyPickerDialogFrag extends SherlockDialogFragment implements
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
		DialogInterface.OnClickListener {

	private static final String KEY = "type";
	public static final int TYPE_TIME_PICKER = 14;
	public static final int TYPE_DATE_PICKER = 7;
	public static final int TYPE_SERVICE_LIST_PICKER = 21;
	/**
	 * Stays 0 until onCreateDialog copies the type from the arguments.
	 */
	private int myType = 0;

	/**
	 * The type goes into the arguments bundle, not a field, so it survives when Android recreates
	 * the fragment, for example after a rotation.
	 */
	public static MyPickerDialogFrag newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY, type);
		MyPickerDialogFrag dFrag = new MyPickerDialogFrag();
		dFrag.setArguments(bundle);
		return dFrag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		myType = getArguments().getInt(KEY);
		Dialog dialog = null;
		switch (myType) {
		case TYPE_DATE_PICKER:
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, as DatePickerDialog expects; onDateSet adds 1 back
			// before formatting.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					getSherlockActivity(), this, year, month, day);
			// The title depends on the target request code: only the insurance and PUC expiry
			// codes get one, and any other code keeps the default title.
			if (getTargetRequestCode() == MyCarDocumentsFragment.REQUEST_CODE_INSURANCE_SET_DATE)
				datePickerDialog.setTitle("Insurance Expiry Date:");
			if (getTargetRequestCode() == MyCarDocumentsFragment.REQUEST_CODE_PUC_SET_DATE)
				datePickerDialog.setTitle("PUC Expiry Date:");
			dialog = datePickerDialog;
			break;

		case TYPE_TIME_PICKER:
			// Calendar time
			final Calendar ct = Calendar.getInstance();
			int hour = ct.get(Calendar.HOUR_OF_DAY);
			int minute = ct.get(Calendar.MINUTE);
			// The false argument asks for a 12-hour display, but onTimeSet still receives
			// hourOfDay from 0 to 23.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				dialog = new TimePickerDialog(getSherlockActivity(), this,
						hour, minute, false);
			} else {
				CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
						getSherlockActivity(), this, hour, minute, false);
				timePickerDialog.setTitle("Set Time");
				dialog = timePickerDialog;
			}
			break;

		case TYPE_SERVICE_LIST_PICKER:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getSherlockActivity());
			builder.setTitle("Choose Service Center");
			// Tapping a row calls onClick with that row's index in this same array.
			builder.setItems(StaticConfig.SERVICE_STATIONS, this);
			dialog = builder.create();
			break;

		default:
			break;
		}
		return dialog;
	}
	
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row's index in SERVICE_STATIONS, so the center's name is sent back,
		// not its position.
		sendResultToTarget(StaticConfig.SERVICE_STATIONS[which]);
	}



	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Produces dd-MM-yyyy with zero padding; for example, dayOfMonth 5 and monthOfYear 2 give
		// 05-03- followed by the year.
		String dateToSet = (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth)
				+ "-"
				+ ((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1)
						: (monthOfYear + 1)) + "-" + year;
		sendResultToTarget(dateToSet);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Produces 24-hour HH:mm with zero padding; for example, hourOfDay 9 and minute 5 give
		// 09:05.
		String timeToSet = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
				+ ":" + (minute < 10 ? "0" + minute : minute);
		sendResultToTarget(timeToSet);
	}

	private void sendResultToTarget(String result) {
		// target fragment must implement this interface
		((onSendResultListener) getTargetFragment()).onSendResult(result,
				getTargetRequestCode());
	}

	/**
	 * Implemented by target fragments; requestCode lets one target tell apart several pickers it
	 * opened.
	 */
	public interface onSendResultListener {
		void onSendResult(String result, int requestCode);
	}

	



}
