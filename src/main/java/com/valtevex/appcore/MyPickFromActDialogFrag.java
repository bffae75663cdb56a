/*
 * Shows a list dialog of locator options taken from StaticConfig and reports the chosen option's
 * map key, as a decimal string, to the hosting activity through onSendResultListener, with the
 * dialog type as the request code. Only TYPE_LOCATE_LIST_PICKER builds a dialog; any other type
 * makes onCreateDialog return null.
 */
package com.valtevex.appcore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class MyPickFromActDialogFrag extends SherlockDialogFragment 
	implements DialogInterface.OnClickListener
{
	
	private static final String KEY = "type";
	
	public static final int TYPE_LOCATE_LIST_PICKER = 11;
	
	private int myType = 0;

	
	public static MyPickFromActDialogFrag newInstance(int type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY, type);
		MyPickFromActDialogFrag dFrag = new MyPickFromActDialogFrag();
		dFrag.setArguments(bundle);
		return dFrag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		myType = getArguments().getInt(KEY);
		AlertDialog dialog = null;
        
		switch(myType)
		{
			case TYPE_LOCATE_LIST_PICKER:
				AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
				mList = StaticConfig.getLocatorList();
				listMap = (HashMap<Integer, String>) StaticConfig.LOCATOR_OPTIONS;
				builder.setTitle("Locator Options: ");
				builder.setItems(mList, this);
				dialog = builder.create();
				break;
		}
		return dialog;
	}
	
	private String[] mList;
	private HashMap<Integer, String> listMap;
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Looks the tapped label up among the map values, ignoring case; the first match in
		// HashMap order is sent, and a label with no match sends nothing. mList and listMap are
		// only set in onCreateDialog.
		for(Map.Entry<Integer, String> entry: listMap.entrySet())
		{
			if(entry.getValue().equalsIgnoreCase(mList[which]))
			{
				sendResultToTarget("" + entry.getKey());
				break;
			}
		}
	}
	

	private void sendResultToTarget(String ret)
	{
		// The hosting activity, not a target fragment, receives the result, so it must implement
		// onSendResultListener or the cast fails.
		onSendResultListener listener = (onSendResultListener) getActivity();
		listener.onSendResult(ret, myType);
	}
	
	public interface onSendResultListener
	{
		public abstract void onSendResult(String ret, int requestCode);
	}
}
