/*
 * Stand-in for the SlidingMenu library, which no package registry serves. It holds only the
 * members that MainActivity calls: a panel behind the content, shown and hidden by toggle(),
 * with the width and shadow it is given.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	private final LinearLayout panel;
	private final View shadow;
	private View menu;
	private int mode = 0;
	private boolean slidingEnabled = true;
	private int behindWidth = LayoutParams.MATCH_PARENT;

	public SlidingMenu(Context context) {
		super(context);
		panel = new LinearLayout(context);
		shadow = new View(context);
		panel.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	/** The view shown behind the content. */
	public void setMenu(View view) {
		if (menu != null)
			panel.removeView(menu);
		menu = view;
		panel.addView(view, mode == 0 ? panel.getChildCount() - 1 : panel.getChildCount(),
				new LinearLayout.LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	/** 0 puts the menu at the left edge, any other mode at the right. */
	public void setMode(int mode) {
		this.mode = mode;
		((LayoutParams) panel.getLayoutParams()).gravity = mode == 0 ? Gravity.LEFT : Gravity.RIGHT;
		panel.removeView(shadow);
		panel.addView(shadow, mode == 0 ? panel.getChildCount() : 0);
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (menu != null)
			menu.getLayoutParams().width = width;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		shadow.getLayoutParams().width = width;
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** Shows the menu when hidden and hides it when shown. */
	public void toggle() {
		if (slidingEnabled)
			setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
