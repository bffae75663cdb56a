/*
 * Runs the Book Service screen. It shows the next service due date from stored TYPE_CAR data and
 * lets the user record a new next-service date and where the car was last serviced. It can also
 * send a booking request with center, date, time and pick-up choice to a CMS over HTTPS, or start
 * a phone call. Each picker opens a MyPickerDialogFrag that targets this fragment with its own
 * request code, and onSendResult routes the returned string by that code. The submit handlers then
 * read those values back. refreshData, run on every resume and after a save, decides whether the
 * already-serviced section is visible.
 */
package com.valtevex.appcore;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valtevex.scford.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBaseFragment extends MyFragment implements
		View.OnClickListener, MyPickerDialogFrag.onSendResultListener {

	/**
	 * Request codes handed to the pickers; each is distinct, so onSendResult can tell which picker
	 * answered and store the result in exactly one place.
	 */
	private static final int REQUEST_CODE_MANUAL_NEXT_SERV_DATE = 11;
	private static final int REQUEST_CODE_SERVICE_BOOKING_DATE = 22;
	private static final int REQUEST_CODE_SERVICE_BOOKING_TIME = 33;
	private static final int REQUEST_CODE_SERVICE_CENTER_CHOICE = 44;

	TextView submitManual, pickServiceCenterDropTv,
			selectAppointmentDateTv, selectAppointmentTimeTv, bookServiceButton,
			bookServiceByCallButton, alreadyServiced, dueDateTv, dueRemarkTv,
			nextServDateInputTv;
	RadioGroup lastServicedAtRG;
	CheckBox myCarPickUp, marutiMobileSupport;
	/**
	 * Raw dd-MM-yyyy strings from the date picker, kept apart from the formatted text on screen;
	 * an empty string means nothing has been picked yet and blocks the matching submit.
	 */
	String manualNextServDateRawResultFromDialog = "",
			manualBookServDateRawResultFromDialog = "";

	// already serviced expand stuff
	RelativeLayout alreadyExpanded;
	LinearLayout alreadyHolder;
	/**
	 * True while the already-serviced panel is open or opening; onClick flips it before starting
	 * the animation, and animListener reads it to decide what to show or hide.
	 */
	boolean alreadyServicedOpen = false;
	ImageView bottomLine;

	ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.frag_service, container, false);
		// initiate views
		alreadyHolder = (LinearLayout) v.findViewById(R.id.already_q_holder);
		alreadyExpanded = (RelativeLayout) v
				.findViewById(R.id.already_q_expanded);
		bottomLine = (ImageView) v.findViewById(R.id.bottom_line);
		dueDateTv = (TextView) v.findViewById(R.id.due_date_tv);
		dueRemarkTv = (TextView) v.findViewById(R.id.due_remark_tv);
		alreadyServiced = (TextView) v.findViewById(R.id.already_qtv);
		nextServDateInputTv = (TextView) v
				.findViewById(R.id.next_serv_date_input);
		lastServicedAtRG = (RadioGroup) v.findViewById(R.id.radio_grp_workshop);
		((RadioButton) v.findViewById(R.id.radio_advaith))
				.setText("Demo Motors");
		submitManual = (TextView) v.findViewById(R.id.submit_manual_next_date);

		pickServiceCenterDropTv = (TextView) v
				.findViewById(R.id.choose_service_center_tv);
		selectAppointmentDateTv = (TextView) v
				.findViewById(R.id.choose_service_date_tv);
		selectAppointmentTimeTv = (TextView) v
				.findViewById(R.id.choose_service_time_tv);

		bookServiceButton = (TextView) v
				.findViewById(R.id.submit_book_service_request);

		myCarPickUp = (CheckBox) v.findViewById(R.id.pick_up_car_check_box);
		marutiMobileSupport = (CheckBox) v
				.findViewById(R.id.maruti_mobile_support_check_box);
		marutiMobileSupport.setVisibility(View.GONE);
		marutiMobileSupport.setSelected(false);
		
		bookServiceByCallButton = (TextView) v
				.findViewById(R.id.book_by_call_button);

		// set on click listener
		alreadyServiced.setOnClickListener(this);
		nextServDateInputTv.setOnClickListener(this);
		submitManual.setOnClickListener(this);
		pickServiceCenterDropTv.setOnClickListener(this);
		selectAppointmentDateTv.setOnClickListener(this);
		selectAppointmentTimeTv.setOnClickListener(this);
		bookServiceButton.setOnClickListener(this);
		bookServiceByCallButton.setOnClickListener(this);

		// Each new view starts with the panel closed: plus icon, panel gone, due date and remark
		// visible.
		alreadyServiced.setText("Already Serviced?");
		alreadyServicedOpen = false;
		alreadyServiced.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				alreadyServicedOpen ? R.drawable.orange_minus
						: R.drawable.orange_plus, 0);
		alreadyExpanded.setVisibility(alreadyServicedOpen ? View.VISIBLE
				: View.GONE);
		dueDateTv.setVisibility((alreadyServicedOpen ? View.INVISIBLE
				: View.VISIBLE));
		dueRemarkTv
				.setVisibility((!alreadyServicedOpen ? View.VISIBLE : View.INVISIBLE));
		return v;
	}

	/**
	 * Visibility changes are split between start and end. On opening, the panel becomes visible as
	 * the animation starts, so its growth can be seen. On closing, it is hidden only when the
	 * animation ends, so the shrink can be seen first.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			if (alreadyServicedOpen) {
				alreadyExpanded.setVisibility(View.VISIBLE);
				alreadyServiced.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.orange_minus, 0);
				dueDateTv.setVisibility(View.INVISIBLE);
				dueRemarkTv.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!alreadyServicedOpen) {
				alreadyExpanded.setVisibility(View.GONE);
				alreadyServiced.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.orange_plus, 0);
				dueDateTv.setVisibility(View.VISIBLE);
				dueRemarkTv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(GATrackerMaps.VIEW_SERVICE);
		actionBarTitleView.setText("Book Service");
		// clear notification here
		NotificationManager nMgr = (NotificationManager) ((SherlockFragmentActivity) parentActivity)
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under tag ServiceDue and id 1, so opening this screen
		// clears that reminder; both values must match the ones used when it was posted.
		nMgr.cancel("ServiceDue", 1);
		// Runs on every resume, so data saved elsewhere is shown when the screen comes back.
		refreshData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.already_qtv:
			// Flipped before the animation starts, so the listener's onAnimationStart already sees
			// the new state.
			alreadyServicedOpen = !alreadyServicedOpen;
			Animation expandAnim = null;
			if (alreadyServicedOpen) {
				tracker.send(GATrackerMaps.EVENT_SERVICE_ALREADY_SERVICED);
				expandAnim = AnimationUtils.loadAnimation(getSherlockActivity(),
						R.anim.open);
			} else {
				expandAnim = AnimationUtils.loadAnimation(getSherlockActivity(),
						R.anim.close);
			}
			expandAnim.setAnimationListener(animListener);
			alreadyExpanded.startAnimation(expandAnim);
			break;

		case R.id.submit_manual_next_date:
			tracker.send(GATrackerMaps.EVENT_SERVICE_SET_DATE_SERVICE);
			// Only the date is required; if no radio button is checked, service_provider is saved
			// as an empty string.
			if (manualNextServDateRawResultFromDialog
					.equalsIgnoreCase("")) {
				Toast.makeText(getSherlockActivity(),
						"Next Service Date can't be blank!", Toast.LENGTH_LONG)
						.show();
			} else {
				/** date selected properly, now do something with it **/
				String lastServicedAt = "";
				int checkedId = lastServicedAtRG
						.getCheckedRadioButtonId();
				if (checkedId == R.id.radio_advaith)
					lastServicedAt = "Demo Motors";
				else if (checkedId == R.id.radio_non_advaith)
					lastServicedAt = "Non Demo Motors";

				/** file write operation starting **/
				String[] prop = { "next_service_date", "service_provider" };
				// Paired with prop index by index: the date goes to next_service_date and the
				// workshop label to service_provider.
				String[] vals = { manualNextServDateRawResultFromDialog,
						lastServicedAt };
				// Saves to TYPE_CAR. If the save fails, nothing is refreshed and no message is
				// shown.
				boolean saved = MyJSONData.editMyData(getSherlockActivity(),
						prop, vals, MyJSONData.TYPE_CAR);
				if (saved) {
					refreshData();
					// performClick runs this class's onClick for the header, which toggles the
					// panel, closing it when it is open.
					alreadyServiced.performClick();
					// Both MyJSONData objects are built after the save, so they already hold the
					// new date.
					MyCarBaseFragment.pingInsuPUCUpdateToServer(
							new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_OWN),
							new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_CAR));
				}
			}
			break;

		case R.id.next_serv_date_input:
			SherlockDialogFragment pickerFragDialog = MyPickerDialogFrag
					.newInstance(MyPickerDialogFrag.TYPE_DATE_PICKER);
			// The request code set here is what onSendResult receives, which routes this date to
			// manualNextServDateRawResultFromDialog.
			pickerFragDialog.setTargetFragment(this,
					REQUEST_CODE_MANUAL_NEXT_SERV_DATE);
			pickerFragDialog.show(getSherlockActivity()
					.getSupportFragmentManager(), "datePicker");
			break;

		case R.id.choose_service_center_tv:
			pickerFragDialog = MyPickerDialogFrag
					.newInstance(MyPickerDialogFrag.TYPE_SERVICE_LIST_PICKER);
			pickerFragDialog.setTargetFragment(this,
					REQUEST_CODE_SERVICE_CENTER_CHOICE);
			pickerFragDialog.show(getSherlockActivity()
					.getSupportFragmentManager(), "listPicker");
			break;

		case R.id.choose_service_date_tv:
			pickerFragDialog = MyPickerDialogFrag
					.newInstance(MyPickerDialogFrag.TYPE_DATE_PICKER);
			pickerFragDialog.setTargetFragment(this,
					REQUEST_CODE_SERVICE_BOOKING_DATE);
			pickerFragDialog.show(getSherlockActivity()
					.getSupportFragmentManager(), "datePicker");
			break;

		case R.id.choose_service_time_tv:
			pickerFragDialog = MyPickerDialogFrag
					.newInstance(MyPickerDialogFrag.TYPE_TIME_PICKER);
			pickerFragDialog.setTargetFragment(this,
					REQUEST_CODE_SERVICE_BOOKING_TIME);
			pickerFragDialog.show(getSherlockActivity()
					.getSupportFragmentManager(), "timePicker");
			break;

		case R.id.submit_book_service_request:
			// Checks run in order: center, then date, then time. The first missing value shows its
			// own toast and nothing is sent. The center and time are read from their text views,
			// the date from the raw field.
			if (pickServiceCenterDropTv.getText().toString().trim()
					.equalsIgnoreCase("")) {
				Toast.makeText(
						getSherlockActivity(),
						"Please select a service center of your choice before proceeding!",
						Toast.LENGTH_LONG).show();
			} else if (manualBookServDateRawResultFromDialog.trim()
					.equalsIgnoreCase("")) {
				Toast.makeText(
						getSherlockActivity(),
						"Please set a service appointment date before proceeding!",
						Toast.LENGTH_LONG).show();
			} else if (selectAppointmentTimeTv.getText().toString().trim()
					.equalsIgnoreCase("")) {
				Toast.makeText(
						getSherlockActivity(),
						"Please set a service appointment time before proceeding!",
						Toast.LENGTH_LONG).show();
			} else {
				tracker.send(GATrackerMaps.EVENT_SERVICE_BOOK_INAPP);
				ConnectivityManager cm = (ConnectivityManager) getSherlockActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// With no active connected network, no dialog is shown and no request is made.
				if (activeNetwork != null && activeNetwork.isConnected()) {
					progressDialog = ProgressDialog.show(getSherlockActivity(),
							"Booking your Service",
							"Please wait for a moment");
					// Cancelling only closes the wait dialog; the request keeps running and its
					// reply is still handled.
					progressDialog.setCancelable(true);
					MyJSONData own = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_OWN);
					try {
						try {
							// Each text value is URL-encoded as UTF-8, so a space in a center name
							// becomes + and symbols stay intact; the phone number is appended as
							// stored.
							String params = "?phone="
									+ own.fetchData("own_num");
							params += "&workshop="
									+ URLEncoder.encode(pickServiceCenterDropTv
											.getText().toString(), "UTF-8");
							params += "&date="
									+ URLEncoder.encode(
											manualBookServDateRawResultFromDialog, "UTF-8");
							params += "&time="
									+ URLEncoder
											.encode(selectAppointmentTimeTv
													.getText().toString(),
													"UTF-8");
							// Checkbox states are sent as 1 or 0.
							params += "&pick_up="
									+ (myCarPickUp.isChecked() ? "1" : "0");
							params += "&mms="
									+ (marutiMobileSupport.isChecked() ? "1"
											: "0");
							params += "&" + StaticConfig.getCMSPass();
							AsyncInvokeURLTask task = new AsyncInvokeURLTask(
									new AsyncInvokeURLTask.OnPostExecuteListener() {

										@Override
										public void onPostExecute(String result) {
											// Once the screen is gone, its dialog is gone with it
											// and nothing is shown.
											if (getSherlockActivity() == null)
												return;
											progressDialog.dismiss();
											// The confirmation needs the CMS's success reply.
											String answer = "Your service booking request could not be sent. Please try again.";
											// Any reply that is not a JSON object containing a
											// success key, including text that fails to parse,
											// leaves the failure message in place.
											try {
												if (new JSONObject(result).has("success"))
													answer = "Your service booking request has been received. We will get back to you with the confirmation shortly.";
											} catch (JSONException e) {
											}
											Toast.makeText(
													getSherlockActivity(),
													answer,
													Toast.LENGTH_LONG).show();
										}
									}, 1);
							task.execute("https://www.cms-host.example/cms/dealer/book-service.php"
									+ params);

							// Cleared as soon as the task starts, before any reply arrives, so a
							// failed booking needs all four values picked again.
							selectAppointmentDateTv.setText("");
							manualBookServDateRawResultFromDialog = "";
							selectAppointmentTimeTv.setText("");
							pickServiceCenterDropTv.setText("");
						} catch (UnsupportedEncodingException e) {

						}
					} catch (Exception e) {

					}
				} else {
					Toast.makeText(getSherlockActivity(),
							"Please check your internet connection.",
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.book_by_call_button:
			tracker.send(GATrackerMaps.EVENT_SERVICE_BOOK_BY_CALL);
			// ACTION_CALL dials at once rather than opening the dialer, which on Android requires
			// the CALL_PHONE permission.
			Intent i = new Intent(Intent.ACTION_CALL);
			i.setData(Uri.parse("tel:09800000000"));
			startCall(i);
			break;
		}

	}

	@Override
	public void onSendResult(String setString, int requestCode) {
		// shows the value picked in the dialog for the given request
		switch (requestCode) {
		// Both date requests keep the raw picker string and show a formatted version; time and
		// center are shown as returned, and submit later reads them back from the text views.
		case REQUEST_CODE_MANUAL_NEXT_SERV_DATE:
			manualNextServDateRawResultFromDialog = setString;
			nextServDateInputTv.setText(MyJSONData
					.formatFileDateToDisplay(setString));
			break;
		case REQUEST_CODE_SERVICE_BOOKING_DATE:
			manualBookServDateRawResultFromDialog = setString;
			selectAppointmentDateTv.setText(MyJSONData
					.formatFileDateToDisplay(setString));
			break;
		case REQUEST_CODE_SERVICE_BOOKING_TIME:
			selectAppointmentTimeTv.setText(setString);
			break;
		case REQUEST_CODE_SERVICE_CENTER_CHOICE:
			pickServiceCenterDropTv.setText(setString);
			// Each chosen center name is reported as its own analytics event.
			tracker.send(GATrackerMaps.getServiceWorkshopChooseEvent(setString));
			break;
		// Unknown request codes are ignored.
		default:
			break;
		}
	}

	/**
	 * Whether TYPE_CAR exists decides if the already-serviced section is shown at all.
	 */
	private void refreshData() {
		// check if data file exists and enable disable view
		if (MyJSONData.dataFileExists(getSherlockActivity(), MyJSONData.TYPE_CAR)) {
			alreadyHolder.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			MyJSONData my = new MyJSONData(getSherlockActivity(), MyJSONData.TYPE_CAR);
			// An empty stored date shows --- and changes the header to Set Date?; otherwise the
			// formatted date is shown and the header reads Already Serviced?.
			String nxtSrvDate = my.fetchData("next_service_date");
			if (nxtSrvDate.trim().equalsIgnoreCase("")) {
				dueDateTv.setText("---");
				alreadyServiced.setText("Set Date?");
			} else {
				dueDateTv
						.setText(MyJSONData.formatFileDateToDisplay(nxtSrvDate));
				alreadyServiced.setText("Already Serviced?");
			}

		} else {
			// Without a TYPE_CAR file, the whole section and its divider are hidden, so the date
			// cannot be set from this screen.
			alreadyHolder.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		}
	}
}
