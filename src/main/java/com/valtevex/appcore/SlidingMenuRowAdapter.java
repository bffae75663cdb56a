/*
 * Binds each ConfigInfo.Launcher to a row view, reusing recycled views, and shows the launcher's
 * label with its drawable on the left.
 */
package com.valtevex.appcore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Sliding-menu rows: each launcher's icon and label in the given row layout, a TextView.
 */
public class SlidingMenuRowAdapter extends ArrayAdapter<ConfigInfo.Launcher>
{
	/**
	 * The layout's root must be a TextView, because getView casts it.
	 */
	private final int rowLayout;

	public SlidingMenuRowAdapter(Context context, int rowLayout, List<ConfigInfo.Launcher> items)
	{
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses convertView when one is given; otherwise it inflates a new row without attaching
		// it, because the list attaches it.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false));
		ConfigInfo.Launcher item = getItem(position);
		row.setText(item.getLabel());
		// Sets only the left drawable; a 0 leaves the other sides empty.
		row.setCompoundDrawablesWithIntrinsicBounds(item.getDrawableResID(), 0, 0, 0);
		return row;
	}
}
