/*
 * Hosts a single launcher fragment in the window's content view, built from the Serializable
 * launcher passed as an extra.
 */
package com.valtevex.appcore;

import android.os.Bundle;

/**
 * Shows the screen of the launcher in the "fragmentLauncher" extra, with that launcher's init
 * value. It has no tabs.
 */
public class ContentOnlyFragActivity extends MyFragmentedActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null)
		{
			ConfigInfo.Launcher launcher = (ConfigInfo.Launcher) getIntent().getSerializableExtra("fragmentLauncher");
			getSupportFragmentManager().beginTransaction()
					.add(getFragmentContainerId(), launcher.createFragment(launcher.getExtraFragmentInitValue())).commit();
		}
	}

	@Override
	protected int getFragmentContainerId()
	{
		return android.R.id.content;
	}

	/**
	 * There is no tab bar here, so tab requests from fragments are ignored.
	 */
	@Override
	public void onTabBarVisiblityChangeRequest(boolean show)
	{
	}

	@Override
	public void onTabChangeRequest(int new_position)
	{
	}
}
