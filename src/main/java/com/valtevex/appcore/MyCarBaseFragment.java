/*
 * Shows the car record from the TYPE_CAR data file. If that file does not exist yet, it shows a
 * waiting or not-found message chosen from the TYPE_OWN error field. onCreateView only binds views
 * and listeners, and onResume fills them each time the screen returns, so dates saved elsewhere
 * show up. Row clicks go to the host activity as either a tab change or a replace with a document
 * screen. processSendResult saves a picked expiry date and then sends all the dates to the CMS
 * through pingInsuPUCUpdateToServer.
 */
package com.valtevex.appcore;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * My Car: the car found by the CMS (TYPE_CAR), or why there is none yet. The next service row
 * switches to the service tab; the insurance and PUC rows open their document screens.
 */
public class MyCarBaseFragment extends MyFragment implements View.OnClickListener
{
	/**
	 * Bound in onCreateView and filled in onResume; the three row views are hidden while there is
	 * no car file.
	 */
	private TextView status, details, nextService, insurance, puc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_mycar, container, false);
		status = (TextView) v.findViewById(R.id.car_status);
		details = (TextView) v.findViewById(R.id.car_details);
		nextService = (TextView) v.findViewById(R.id.row_next_service);
		insurance = (TextView) v.findViewById(R.id.row_insurance);
		puc = (TextView) v.findViewById(R.id.row_puc);
		nextService.setOnClickListener(this);
		insurance.setOnClickListener(this);
		puc.setOnClickListener(this);
		return v;
	}

	/**
	 * Shows "---" whenever formatFileDateToDisplay gives an empty string, so a row never ends with
	 * just its label.
	 */
	private static String dateOrDash(MyJSONData car, String field)
	{
		String d = MyJSONData.formatFileDateToDisplay(car.fetchData(field));
		return d.equals("") ? "---" : d;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		actionBarTitleView.setText("My Car");
		((NotificationManager) getSherlockActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel("MyCarData", 1);
		boolean hasCar = MyJSONData.dataFileExists(getSherlockActivity(), MyJSONData.TYPE_CAR);
		// All three rows share one visibility, and GONE rather than INVISIBLE means they take no
		// space while searching.
		int rows = hasCar ? View.VISIBLE : View.GONE;
		nextService.setVisibility(rows);
		insurance.setVisibility(rows);
		puc.setVisibility(rows);
		if (!hasCar)
		{
			tracker.send(GATrackerMaps.VIEW_MYCAR_SEARCHING);
			// The error field is compared ignoring case; DATA_NOT_FOUND separates a finished
			// lookup that found nothing from one still pending.
			boolean notFound = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_OWN).fetchData(MyJSONData.FIELD_ERROR)
					.equalsIgnoreCase("DATA_NOT_FOUND");
			status.setText(notFound ? "No car was found for your mobile number. Please call us to add it."
					: "Searching for your car details...");
			// Clears any details left on the view from an earlier visit.
			details.setText("");
			return;
		}
		tracker.send(GATrackerMaps.VIEW_MYCAR);
		MyJSONData car = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_CAR);
		status.setText(car.fetchData(MyJSONData.FIELD_CAR_MODEL));
		details.setText("Owner: " + car.fetchData(MyJSONData.FIELD_CAR_OWNER)
				+ "\nRegistration: " + car.fetchData(MyJSONData.FIELD_CAR_REGNUM)
				+ "\nChassis: " + car.fetchData(MyJSONData.FIELD_CAR_CHASSIS));
		nextService.setText("Next service: " + dateOrDash(car, MyJSONData.FIELD_CAR_NEXT_SERVICE_DATE));
		insurance.setText("Insurance expires: " + dateOrDash(car, MyJSONData.FIELD_CAR_INSURANCE_EXPIRY));
		puc.setText("PUC expires: " + dateOrDash(car, MyJSONData.FIELD_CAR_PUC_EXPIRY));
	}

	@Override
	public void onClick(View v)
	{
		// Only the three row views have this listener, so any other id does nothing.
		switch (v.getId())
		{
			case R.id.row_next_service:
				tracker.send(GATrackerMaps.EVENT_CAR_NEXT_SERVICE);
				parentActivity.onTabChangeRequest(StaticConfig.TAB_SERVICE);
				break;
			case R.id.row_insurance:
				tracker.send(GATrackerMaps.EVENT_CAR_INSURANCE_VIEW_DOC);
				// Opens the insurance document screen in place of this one.
				parentActivity.onFragmentReplaceRequest(
						MyCarDocumentsFragment.newInstance(MyCarDocumentsFragment.DOCUMENT_TYPE_INSURANCE), false);
				break;
			case R.id.row_puc:
				tracker.send(GATrackerMaps.EVENT_CAR_PUC_VIEW_DOC);
				parentActivity.onFragmentReplaceRequest(
						MyCarDocumentsFragment.newInstance(MyCarDocumentsFragment.DOCUMENT_TYPE_PUC), false);
				break;
		}
	}

	/**
	 * Saves a picked insurance or PUC expiry to TYPE_CAR and tells the CMS.
	 * Returns whether it saved; other request codes save nothing.
	 */
	public static boolean processSendResult(Context ctxt, String result, int requestCode, MyJSONData ownData)
	{
		String field;
		// Maps the picker's request code to the car field it sets. For example,
		// REQUEST_CODE_PUC_SET_DATE writes FIELD_CAR_PUC_EXPIRY, and an unknown code returns false
		// before anything is written.
		switch (requestCode)
		{
			case MyCarDocumentsFragment.REQUEST_CODE_INSURANCE_SET_DATE:
				field = MyJSONData.FIELD_CAR_INSURANCE_EXPIRY;
				break;
			case MyCarDocumentsFragment.REQUEST_CODE_PUC_SET_DATE:
				field = MyJSONData.FIELD_CAR_PUC_EXPIRY;
				break;
			default:
				return false;
		}
		// The result string is stored exactly as the picker sent it.
		boolean saved = MyJSONData.editMyData(ctxt, new String[] { field }, new String[] { result }, MyJSONData.TYPE_CAR);
		// The CMS is told only after the save succeeded, and it gets a fresh read of TYPE_CAR so
		// that the new date is included.
		if (saved)
			pingInsuPUCUpdateToServer(ownData, new MyJSONData(ctxt, MyJSONData.TYPE_CAR));
		return saved;
	}

	/** Sends the car's next service, insurance and PUC dates to the CMS, in the background. */
	public static void pingInsuPUCUpdateToServer(MyJSONData ownData, MyJSONData carData)
	{
		try
		{
			// Each value is URL-encoded as UTF-8 so that spaces or an ampersand in a field cannot
			// split the query. The last-serviced-at field is sent as service_provider.
			String url = "https://www.dealer-app.example/cms/dealer/update-dates.php"
					+ "?phone=" + URLEncoder.encode(ownData.fetchData(MyJSONData.FIELD_OWN_NUMBER), "UTF-8")
					+ "&otp=" + URLEncoder.encode(ownData.fetchData(MyJSONData.FIELD_OWN_OTP), "UTF-8")
					+ "&next_service_date=" + URLEncoder.encode(carData.fetchData(MyJSONData.FIELD_CAR_NEXT_SERVICE_DATE), "UTF-8")
					+ "&service_provider=" + URLEncoder.encode(carData.fetchData(MyJSONData.FIELD_CAR_LAST_SERVICED_AT), "UTF-8")
					+ "&insurance_expiry=" + URLEncoder.encode(carData.fetchData(MyJSONData.FIELD_CAR_INSURANCE_EXPIRY), "UTF-8")
					+ "&puc_expiry=" + URLEncoder.encode(carData.fetchData(MyJSONData.FIELD_CAR_PUC_EXPIRY), "UTF-8");
			// Nothing here waits for the reply or reads it.
			new AsyncInvokeURLTask(null, 3).execute(url);
		}
		catch (UnsupportedEncodingException e)
		{}
	}
}
