/*
 * Builds one text tab for each tab launcher from StaticConfig and swaps the matching fragment into
 * the tab content area, either when a tab is tapped or when one of its fragments asks.
 */
package com.valtevex.appcore;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.util.ArrayList;

/**
 * The type-21 launchers as tabs. "tabIndex" picks the tab shown first and "tabFragInitKey" is
 * handed to that tab's screen as its initExtraInt.
 */
public class ContentWithTabsActivity extends MyFragmentedActivityBase implements View.OnClickListener
{
	/**
	 * Kept in the same order as the tab views, so a tab's index serves as both its view tag and
	 * its list index.
	 */
	private ArrayList<ConfigInfo.Launcher> tabs;
	private LinearLayout tabBar;
	/**
	 * Starts at -1 before any tab is shown, so the same-tab check in showTab cannot skip the first
	 * call.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs);
		tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		tabs = StaticConfig.getTabLaunchers();
		for (int i = 0; i < tabs.size(); i++)
		{
			TextView tab = new TextView(this);
			tab.setText(tabs.get(i).getLabel());
			tab.setTag(i);
			tab.setPadding(16, 16, 16, 16);
			tab.setOnClickListener(this);
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showTab(getIntent().getIntExtra("tabIndex", 0), getIntent().getIntExtra("tabFragInitKey", 0));
	}

	private void showTab(int position, int initValue)
	{
		// Out-of-range positions and a tap on the current tab do nothing, which keeps the current
		// fragment and its back stack.
		if (position < 0 || position >= tabs.size() || position == currentTab)
			return;
		currentTab = position;
		for (int i = 0; i < tabBar.getChildCount(); i++)
		{
			TextView tab = (TextView) tabBar.getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? 0xFFEF6C00 : 0xFF1A237E);
			tab.setTextColor(0xFFFFFFFF);
		}
		// Clears every back-stack entry, so screens pushed inside the old tab do not come back
		// when Back is pressed in the new one.
		getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.tab_content, tabs.get(position).createFragment(initValue)).commit();
	}

	@Override
	public void onClick(View v)
	{
		onTabChangeRequest((Integer) v.getTag());
	}

	@Override
	protected int getFragmentContainerId()
	{
		return R.id.tab_content;
	}

	@Override
	public void onTabBarVisiblityChangeRequest(boolean show)
	{
		tabBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTabChangeRequest(int new_position)
	{
		// Only the first tab shown gets the intent's tabFragInitKey; later switches always pass 0.
		showTab(new_position, 0);
	}
}
