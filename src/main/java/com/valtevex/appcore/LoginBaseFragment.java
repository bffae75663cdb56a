/*
 * Gives each login screen a reference to its host's replace callback, taken when the fragment
 * attaches.
 */
package com.valtevex.appcore;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the login screens. The host activity must implement OnLoginFragmentReplaceListener,
 * which swaps one login screen for the next.
 */
public class LoginBaseFragment extends SherlockFragment
{
	public interface OnLoginFragmentReplaceListener
	{
		/** forward is true when moving on to a later step, false when going back. */
		void onFragmentReplace(SherlockFragment newFragment, boolean forward);
	}

	OnLoginFragmentReplaceListener loginListener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException at attach time if the host does not implement the interface;
		// loginListener is null before onAttach.
		loginListener = (OnLoginFragmentReplaceListener) activity;
	}
}
