/*
 * Base fragment for the app's screens. On attach it requires the hosting activity to implement
 * MyOnFragmentReplaceListener and to be a SherlockFragmentActivity, makes sure the action bar has
 * its custom view, and clears the title TextView it keeps for subclasses. It also gets the
 * analytics tracker. onCreateView returns no view, so each subclass supplies its own layout.
 */
package com.valtevex.appcore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valtevex.scford.R;

public class MyFragment extends SherlockFragment
{
	
	/**
	 * onAttach casts the activity to this interface, so an activity that does not implement it
	 * fails there with ClassCastException.
	 */
	public interface MyOnFragmentReplaceListener
	{
		public abstract void onFragmentReplaceRequest(SherlockFragment newFragment, boolean refreshHome);
		public abstract void onTabBarVisiblityChangeRequest(boolean show);
		public abstract void onTabChangeRequest(int new_position);
	}
	
	MyOnFragmentReplaceListener parentActivity;
	int initExtraInt = 0;
	
	Tracker tracker;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		parentActivity = ((MyOnFragmentReplaceListener) activity);
		
		ActionBar abar = ((SherlockFragmentActivity) activity).getSupportActionBar();
		View v = abar.getCustomView();
		// With no custom view yet, the activity, which must then be a MyFragmentedActivityBase,
		// builds one and it is read again.
		if(v == null)
		{
			((MyFragmentedActivityBase) activity).setActionBarCustomView();
			v = ((SherlockFragmentActivity) activity).getSupportActionBar().getCustomView();
		}
		
		actionBarTitleView = (TextView) v.findViewById(R.id.titleText);
		actionBarTitleView.setText("");
		actionBarTitleView.setSelected(true);		
		
		//Get the Google Analytics Instance
		tracker = EasyTracker.getInstance(activity);
	}
	
	//UI Components
	TextView actionBarTitleView;

	/** Starts a call intent; a device that can't call shows a toast instead. */
	void startCall(Intent call)
	{
		try
		{
			startActivity(call);
		}
		catch (ActivityNotFoundException | SecurityException e)
		{
			Toast.makeText(getSherlockActivity(), "Unable to place the call from this device!", Toast.LENGTH_LONG).show();
		}
	}
}
