/*
 * Hosts the login screens in the content view, starting with the mobile number screen and swapping
 * screens whenever a login fragment asks.
 */
package com.valtevex.appcore;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Login: the mobile number screen first, then the password screen.
 */
public class LoginActivityOld extends SherlockFragmentActivity implements
		LoginBaseFragment.OnLoginFragmentReplaceListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs only on first creation; after recreation the fragment manager restores whichever
		// screen was showing.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new LoginMobileFragment()).commit();
	}

	@Override
	public void onFragmentReplace(SherlockFragment newFragment, boolean forward)
	{
		// Replaces without addToBackStack, so Back leaves the activity instead of returning to the
		// earlier screen.
		getSupportFragmentManager().beginTransaction()
				.setTransition(forward ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.replace(android.R.id.content, newFragment).commit();
	}
}
