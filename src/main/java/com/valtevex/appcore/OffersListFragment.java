/*
 * One fragment class serves as both the offers list and a single offer's detail. With no arguments
 * it builds a list from the offers file, and with an offer in its arguments it builds the detail
 * view. Clicking a row creates a new instance that carries that offer as a Parcelable and asks the
 * host to replace this screen. Pictures come from image files in private storage, with icons by
 * offer type as the fallback. onResume sets the title and the tracked view according to the mode
 * that was built.
 */
package com.valtevex.appcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offers: a list with each offer's image or its type's icon, or one offer's detail with its
 * call-for-action buttons. The detail gets its offer as a Parcelable.
 */
public class OffersListFragment extends MyFragment implements AdapterView.OnItemClickListener
{
	public static final String OFFERS_FILE = "offers_data.txt";
	private static final String KEY_OFFER = "offer";

	/**
	 * Set only in list mode, so that a click position can be mapped back to its offer.
	 */
	private Offers[] offers;
	/**
	 * Non-null only in detail mode; onResume uses it to tell the two modes apart.
	 */
	private Offers detail;

	/** The offers synced last, in the CMS's order; none before the first sync. */
	public static Offers[] getOffersData(Context ctxt)
	{
		JSONArray list = MyJSONData.parseList(MyIO.fileToString(ctxt, OFFERS_FILE), "offers_list");
		Offers[] result = new Offers[list.length()];
		for (int i = 0; i < result.length; i++)
		{
			JSONObject o = list.optJSONObject(i);
			ArrayList<CallForAction> cfas = new ArrayList<CallForAction>();
			// An offer with no cfa array gets an empty action list instead of failing.
			JSONArray cfaArr = o.optJSONArray("cfa");
			for (int j = 0; cfaArr != null && j < cfaArr.length(); j++)
			{
				JSONObject c = cfaArr.optJSONObject(j);
				cfas.add(new CallForAction(c.optInt("type"), c.optString("label"), c.optString("details")));
			}
			// Missing fields read as 0 from optInt or "" from optString instead of throwing.
			result[i] = new Offers(o.optInt("id"), o.optString("subject"), o.optString("body"), o.optString("teaser"),
					o.optString("type"), o.optString("ribbon"), o.optString("img"), cfas);
		}
		return result;
	}

	/** The offer's stored image, or else its type's icon. */
	private Drawable getPicture(Offers offer)
	{
		// A blank image name skips decoding, and a name that fails to decode falls back to the
		// type icon.
		if (!offer.getImage().trim().equals(""))
		{
			Bitmap b = BitmapFactory.decodeFile(getSherlockActivity().getFileStreamPath(offer.getImage().trim()).getAbsolutePath());
			if (b != null)
				return new BitmapDrawable(getResources(), b);
		}
		Integer icon = Offers.TYPE_RESOURCE_MAP.get(offer.getType());
		// Gives null when the type has no icon, which leaves the row or image without a picture.
		return icon == null ? null : getResources().getDrawable(icon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// No arguments means list mode; the detail instances made in onItemClick always carry a
		// Bundle.
		if (getArguments() == null)
		{
			offers = getOffersData(getSherlockActivity());
			ListView list = new ListView(getSherlockActivity());
			list.setAdapter(new ArrayAdapter<Offers>(getSherlockActivity(), android.R.layout.simple_list_item_1, offers)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					TextView row = (TextView) super.getView(position, convertView, parent);
					Offers o = getItem(position);
					// The ribbon is added as a third line only when it is non-empty, so an offer
					// with no ribbon shows two lines: subject and teaser.
					row.setText(o.getSubject() + "\n" + o.getTeaser() + (o.getRibbonText().equals("") ? "" : "\n" + o.getRibbonText()));
					row.setCompoundDrawablesWithIntrinsicBounds(getPicture(o), null, null, null);
					return row;
				}
			});
			list.setOnItemClickListener(this);
			return list;
		}
		detail = getArguments().getParcelable(KEY_OFFER);
		View v = inflater.inflate(R.layout.frag_detail, container, false);
		((ImageView) v.findViewById(R.id.detail_image)).setImageDrawable(getPicture(detail));
		((TextView) v.findViewById(R.id.detail_title)).setText(detail.getSubject());
		((TextView) v.findViewById(R.id.detail_date)).setText(detail.getRibbonText());
		((TextView) v.findViewById(R.id.detail_body)).setText(detail.getBody());
		for (int i = 0; i < detail.getCFACount(); i++)
		{
			CallForAction cfa = detail.getCFAatIndex(i);
			// Each action adds its button to detail_actions in list order, with a tracking event
			// built from the action type and the offer subject.
			cfa.addButtonTo((LinearLayout) v.findViewById(R.id.detail_actions), tracker,
					GATrackerMaps.getOffersCFAEvent(cfa.getType(), detail.getSubject()));
		}
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		actionBarTitleView.setText(detail != null ? detail.getSubject() : "Offers");
		tracker.send(detail != null ? GATrackerMaps.VIEW_OFFERS_DETAIL : GATrackerMaps.VIEW_OFFERS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		OffersListFragment f = new OffersListFragment();
		Bundle args = new Bundle();
		// The offer object itself is passed, so the detail does not read the file again and shows
		// the offer as it was when the list was built.
		args.putParcelable(KEY_OFFER, offers[position]);
		f.setArguments(args);
		parentActivity.onFragmentReplaceRequest(f, false);
	}
}
