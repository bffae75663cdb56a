/*
 * Shows a titled list of hotline entries in an alert dialog and hands the chosen entry's number
 * back to the target fragment. newInstance stores the title and entries in the arguments.
 * onCreateDialog reads them back and lists each entry's label. A tap sends that entry's number
 * with the target request code.
 */
package com.valtevex.appcore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

public class HotlinePickerDialogFrag extends SherlockDialogFragment implements DialogInterface.OnClickListener {
	
	private static final String KEY_DATA = "data";
	private static final String KEY_TITLE = "title";
	private String _title = "";
	
	private ArrayList<ConfigInfo.Hotline.GroupEntity> _numbersData = new ArrayList<>();
	
	public static HotlinePickerDialogFrag newInstance(String title, ArrayList<ConfigInfo.Hotline.GroupEntity> numbersData) {
		Bundle bundle = new Bundle();
		// Keeping the data in the arguments lets the framework restore it when it recreates the
		// fragment.
		bundle.putParcelableArrayList(KEY_DATA, numbersData);
		bundle.putString(KEY_TITLE, title);
		HotlinePickerDialogFrag dFrag = new HotlinePickerDialogFrag();
		dFrag.setArguments(bundle);
		return dFrag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		_numbersData = arguments.getParcelableArrayList(KEY_DATA);
		_title = arguments.getString(KEY_TITLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setTitle(_title);
		String[] displayLabels = new String[_numbersData.size()];
		int index = 0;
		for (ConfigInfo.Hotline.GroupEntity number : _numbersData) {
			displayLabels[index] = number.getLabel();
			index++;
		}
		builder.setItems(displayLabels, this);
		return builder.create();
	}
	
	// Interface/API
	public interface onSendResultListener {
		public void onSendResult(String result, int requestCode);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		sendResultToTarget(_numbersData.get(which).getNumber());
	}
	
	/**
	 * The caller must set a target fragment that implements onSendResultListener before showing
	 * the dialog; otherwise the cast or the call fails.
	 */
	private void sendResultToTarget(String number) {
		((onSendResultListener) getTargetFragment()).onSendResult(number, getTargetRequestCode());
	}
}
