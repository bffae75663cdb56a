/*
 * Gives activities that host MyFragment screens the shared action-bar title layout. It handles
 * their replace requests by swapping the new fragment into the container the subclass names.
 */
package com.valtevex.appcore;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valtevex.scford.R;

/**
 * Base of the activities that host MyFragment screens: the title bar those screens write to, and
 * the replace request that opens a deeper screen with the back key returning to this one.
 */
public abstract class MyFragmentedActivityBase extends SherlockFragmentActivity implements
		MyFragment.MyOnFragmentReplaceListener
{
	/** Puts the title bar, with R.id.titleText, into the action bar. */
	public void setActionBarCustomView()
	{
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_content, null));
	}

	/** The view that holds this activity's screens. */
	protected abstract int getFragmentContainerId();

	@Override
	public void onFragmentReplaceRequest(SherlockFragment newFragment, boolean refreshHome)
	{
		// addToBackStack lets the back key undo the replace and bring back the previous screen.
		getSupportFragmentManager().beginTransaction()
				.replace(getFragmentContainerId(), newFragment).addToBackStack(null).commit();
	}
}
