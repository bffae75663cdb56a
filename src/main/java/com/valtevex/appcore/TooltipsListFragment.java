/*
 * Serves as both the tips list and a single tip's detail. Tips come from the synced file, or from
 * the raw resource when the file yields none. onCreateView takes the detail index from its
 * arguments, or, for the first screen, from an intent extra; an index outside the list falls back
 * to list mode. Clicking a row opens a new instance with that index as its argument.
 */
package com.valtevex.appcore;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tips: a list, or one tip's detail. Opened with "open_detail_tip_index" in the activity's
 * intent it shows that tip straight away.
 */
public class TooltipsListFragment extends MyFragment implements AdapterView.OnItemClickListener
{
	public static final String TIPS_FILE = "tooltips_data.txt";
	private static final String KEY_INDEX = "tip_index";

	/**
	 * -1 marks list mode; onResume reads it to pick the title and the tracked view.
	 */
	private int detailIndex = -1;
	private Tooltips[] tips;

	/** The synced tips, or the ones shipped with the app while none are synced. */
	public static Tooltips[] getTipsData(Context ctxt)
	{
		JSONArray list = MyJSONData.parseList(MyIO.fileToString(ctxt, TIPS_FILE), "tooltips_list");
		// An empty list falls back to the tips shipped with the app, whether the file is missing
		// or holds no tips.
		if (list.length() == 0)
		{
			try
			{
				InputStream in = ctxt.getResources().openRawResource(R.raw.tooltips);
				try
				{
					list = MyJSONData.parseList(MyIO.readAll(in), "tooltips_list");
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{}
		}
		Tooltips[] tips = new Tooltips[list.length()];
		for (int i = 0; i < tips.length; i++)
		{
			JSONObject t = list.optJSONObject(i);
			tips[i] = new Tooltips(t.optString("subject"), t.optString("body"));
		}
		return tips;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		tips = getTipsData(getSherlockActivity());
		// Arguments take priority over the intent extra, so a tip opened from the list is not
		// replaced by the activity's extra.
		detailIndex = getArguments() != null ? getArguments().getInt(KEY_INDEX)
				: getSherlockActivity().getIntent().getIntExtra("open_detail_tip_index", -1);
		// An index past the end shows the list instead; for example, index 5 with three tips shows
		// the list.
		if (detailIndex >= 0 && detailIndex < tips.length)
		{
			View v = inflater.inflate(R.layout.frag_detail, container, false);
			((TextView) v.findViewById(R.id.detail_title)).setText(tips[detailIndex].getSubject());
			((TextView) v.findViewById(R.id.detail_body)).setText(tips[detailIndex].getBody());
			return v;
		}
		// Reset to -1 so that an out-of-range index gets list-mode title and tracking.
		detailIndex = -1;
		String[] subjects = new String[tips.length];
		for (int i = 0; i < tips.length; i++)
			subjects[i] = tips[i].getSubject();
		ListView list = new ListView(getSherlockActivity());
		list.setAdapter(new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_list_item_1, subjects));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		actionBarTitleView.setText(detailIndex >= 0 ? "Tip" : "Tips");
		tracker.send(detailIndex >= 0 ? GATrackerMaps.VIEW_TOOLTIPS_DETAIL : GATrackerMaps.VIEW_TOOLTIPS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TooltipsListFragment detail = new TooltipsListFragment();
		Bundle args = new Bundle();
		// The position is stored rather than the tip, so the detail reads the tips again and
		// relies on them coming back in the same order.
		args.putInt(KEY_INDEX, position);
		detail.setArguments(args);
		parentActivity.onFragmentReplaceRequest(detail, false);
	}
}
