/*
 * Lists StaticConfig.HOTLINES by label, and on a tap logs the call event and dials, either
 * directly or through a picker dialog when the hotline is a group.
 */
package com.valtevex.appcore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The dealer's hotlines. One with a single number dials it; a group asks which number first.
 */
public class HotlinesFragment extends MyFragment implements AdapterView.OnItemClickListener,
		HotlinePickerDialogFrag.onSendResultListener
{
	private static final int REQUEST_CODE_PICK_NUMBER = 31;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The labels follow HOTLINES order, so the clicked position indexes HOTLINES directly.
		String[] labels = new String[StaticConfig.HOTLINES.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = StaticConfig.HOTLINES.get(i).getLabel();
		ListView list = new ListView(getSherlockActivity());
		list.setAdapter(new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		actionBarTitleView.setText("Hotlines");
		tracker.send(GATrackerMaps.VIEW_HOTLINES);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ConfigInfo.Hotline hotline = StaticConfig.HOTLINES.get(position);
		tracker.send(GATrackerMaps.getHotlineCallEvent(hotline));
		// A group opens the picker with this fragment as its target; a single number goes straight
		// to onSendResult with the same request code.
		if (hotline.isGroup())
		{
			HotlinePickerDialogFrag picker = HotlinePickerDialogFrag.newInstance(hotline.getLabel(), hotline.getGroup());
			picker.setTargetFragment(this, REQUEST_CODE_PICK_NUMBER);
			picker.show(getSherlockActivity().getSupportFragmentManager(), "hotlinePicker");
		}
		else
			onSendResult(hotline.getNumber(), REQUEST_CODE_PICK_NUMBER);
	}

	@Override
	public void onSendResult(String number, int requestCode)
	{
		// requestCode is not checked: every result dials the given number through startCall.
		startCall(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
