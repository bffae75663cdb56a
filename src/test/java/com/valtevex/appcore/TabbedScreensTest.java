/*
 * Drives ContentWithTabsActivity through tab selection, the service booking form with its centre,
 * date and time pickers, and the already-serviced form. It also covers the My Car summary and
 * document screens and the hotlines list. open() passes tabIndex and tabFragInitKey, which choose
 * the first tab and the value its fragment receives as initExtraInt. Dialogs are driven through
 * the latest shown dialog, and the main looper is drained after each click because fragment swaps
 * and dialog callbacks run as posted work. Requests sent to the CMS are read back from log files
 * under the received folder of the TestCms directory.
 */
package com.valtevex.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabbedScreensTest {

	/**
	 * Car record stored as user data file 1; its dates are day-month-year strings that the screens
	 * show with a short month name.
	 */
	private static final String CAR = "{\"owner\":\"Asha Rao\",\"model\":\"Example Hatch 1.2\",\"reg_num\":\"KA01AB1234\","
			+ "\"chassis_num\":\"MA3EXAMPLE0001\",\"next_service_date\":\"20-01-2027\",\"insurance_expiry\":\"15-03-2027\"}";

	private Path data;
	private ContentWithTabsActivity a;

	@Before
	public void logIn() throws Exception {
		data = TestCms.loggedIn(RuntimeEnvironment.getApplication());
	}

	private void open(int tab, int initValue) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContentWithTabsActivity.class)
				.putExtra("tabIndex", tab).putExtra("tabFragInitKey", initValue);
		a = Robolectric.buildActivity(ContentWithTabsActivity.class, i).setup().get();
	}

	private Fragment shown() {
		idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * month is zero-based as in DatePicker, so month 0 is saved as 01 and month 11 as 12.
	 */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String lastLine(Path log) throws Exception {
		String[] lines = TestCms.read(log).split("\n");
		// Each request adds a line to the log, so the newest entry is the last line.
		return lines[lines.length - 1];
	}

	@Test
	public void tabsFollowTheirRequests() {
		open(2, 7);
		assertTrue(shown() instanceof HotlinesFragment);
		assertEquals(7, ((MyFragment) shown()).initExtraInt);
		// The action bar title follows the selected tab.
		assertEquals("Hotlines", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.titleText)).getText().toString());
		((TextView) ((android.view.ViewGroup) a.findViewById(R.id.tab_bar)).getChildAt(0)).performClick();
		assertTrue(shown() instanceof MyCarBaseFragment);
		// Fragments can hide the tab bar through this callback; false sets it to GONE.
		a.onTabBarVisiblityChangeRequest(false);
		assertEquals(View.GONE, a.findViewById(R.id.tab_bar).getVisibility());
	}

	private void pickCentreDateAndTime() {
		click(R.id.choose_service_center_tv);
		// Item 1 picks the second entry of StaticConfig.SERVICE_STATIONS, which the booking must
		// name later.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		click(R.id.choose_service_date_tv);
		pickDate(2027, 0, 20);
		click(R.id.choose_service_time_tv);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is set to 10:20, yet the form is expected to show 10:15.
		t.updateTime(10, 20);
		t.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void bookingReachesTheCmsAndClearsTheFields() throws Exception {
		open(1, 0);
		pickCentreDateAndTime();
		assertEquals("10:15", text(R.id.choose_service_time_tv));

		click(R.id.submit_book_service_request);
		Path log = data.resolve("received/bookings.log");
		// The request completes asynchronously, so the test waits for both the CMS log line and
		// the confirmation toast.
		TestCms.waitFor(() -> TestCms.read(log).length() > 0 && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your service booking"));
		String booking = lastLine(log);
		assertTrue(booking, booking.contains("\"workshop\":\"" + StaticConfig.SERVICE_STATIONS[1] + "\""));
		assertTrue(booking, booking.contains("\"date\":\"20-01-2027\"") && booking.contains("\"time\":\"10:15\""));
		assertTrue(booking, booking.contains("\"pass\":\"exm-dealer-7f3a\"") && booking.contains("\"phone\":\"" + TestCms.PHONE + "\""));
		// All three choice fields are emptied after a successful booking.
		assertEquals("", text(R.id.choose_service_center_tv) + text(R.id.choose_service_date_tv) + text(R.id.choose_service_time_tv));

		java.nio.file.Files.delete(data.resolve("customers/" + TestCms.PHONE + "/profile.properties")); // the CMS now refuses it
		// The fields were cleared, so they are filled again before the refused submit.
		pickCentreDateAndTime();
		click(R.id.submit_book_service_request);
		TestCms.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your service booking request could not be sent"));
	}

	@Test
	public void bookingNamesTheFirstMissingField() {
		open(1, 0);
		// Validation stops at the first empty field, in the order centre, date, time, each with
		// its own toast.
		click(R.id.submit_book_service_request);
		assertEquals("Please select a service center of your choice before proceeding!", ShadowToast.getTextOfLatestToast());
		click(R.id.choose_service_center_tv);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		click(R.id.submit_book_service_request);
		assertEquals("Please set a service appointment date before proceeding!", ShadowToast.getTextOfLatestToast());
		click(R.id.choose_service_date_tv);
		pickDate(2027, 1, 3);
		click(R.id.submit_book_service_request);
		assertEquals("Please set a service appointment time before proceeding!", ShadowToast.getTextOfLatestToast());
		// Booking by call needs none of the fields and dials the dealer line.
		click(R.id.book_by_call_button);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:09800000000", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void alreadyServicedSavesTheNextDateAndPingsTheCms() throws Exception {
		// The car file must exist before open so that the due date is read when the screen is
		// created.
		MyJSONData.createMyData(RuntimeEnvironment.getApplication(), CAR, 1);
		open(1, 0);
		assertEquals("20 Jan 2027", text(R.id.due_date_tv));
		click(R.id.already_qtv);
		click(R.id.next_serv_date_input);
		pickDate(2027, 6, 1);
		// This radio choice sets service_provider, checked both in the saved file and in the CMS
		// ping.
		click(R.id.radio_advaith);
		click(R.id.submit_manual_next_date);

		// Saving updates file 1 locally at once, while the ping reaches the CMS later, so the file
		// is checked directly and the log is polled.
		MyJSONData car = new MyJSONData(a, 1);
		assertEquals("01-07-2027", car.fetchData("next_service_date"));
		assertEquals("Demo Motors", car.fetchData("service_provider"));
		assertEquals("01 Jul 2027", text(R.id.due_date_tv));
		Path log = data.resolve("received/date-pings.log");
		TestCms.waitFor(() -> TestCms.read(log).contains("\"next_service_date\":\"01-07-2027\""));
		assertTrue(lastLine(log).contains("\"service_provider\":\"Demo Motors\""));
	}

	@Test
	public void myCarShowsTheCarAndItsRowsOpenTheirScreens() throws Exception {
		open(0, 0);
		// With no car file the status shows a searching message; an error of DATA_NOT_FOUND in
		// file 0 switches it to the not-found text and hides the insurance row.
		assertEquals("Searching for your car details...", text(R.id.car_status));
		MyJSONData.editMyData(a, new String[] { "error" }, new String[] { "DATA_NOT_FOUND" }, 0);
		open(0, 0);
		assertTrue(text(R.id.car_status).startsWith("No car was found"));
		assertEquals(View.GONE, a.findViewById(R.id.row_insurance).getVisibility());

		MyJSONData.createMyData(a, CAR, 1);
		open(0, 0);
		assertEquals("Example Hatch 1.2", text(R.id.car_status));
		assertTrue(text(R.id.car_details).contains("KA01AB1234"));
		assertEquals("Insurance expires: 15 Mar 2027", text(R.id.row_insurance));
		click(R.id.row_insurance);
		assertTrue(shown() instanceof MyCarDocumentsFragment);
		assertEquals("Insurance expires on", text(R.id.remark_tv));
		a.onBackPressed();
		click(R.id.row_next_service);
		assertTrue(shown() instanceof ServiceBaseFragment);
	}

	private static boolean bold(TextView t) {
		// Reads the font description from the typeface's shadow and tests its style bits against
		// BOLD; a null typeface counts as not bold.
		return t.getTypeface() != null && (((org.robolectric.shadows.ShadowLegacyTypeface) org.robolectric.shadow.api.Shadow
				.extract(t.getTypeface())).getFontDescription().getStyle() & android.graphics.Typeface.BOLD) != 0;
	}

	private void openDocument(int type) {
		open(0, 0);
		// Pushes the documents fragment straight into the tab activity instead of going through a
		// My Car row.
		a.onFragmentReplaceRequest(MyCarDocumentsFragment.newInstance(type), false);
		idle();
	}

	@Test
	public void settingAnExpirySavesShowsAndPingsIt() throws Exception {
		MyJSONData.createMyData(RuntimeEnvironment.getApplication(), CAR, 1);
		openDocument(MyCarDocumentsFragment.DOCUMENT_TYPE_PUC);
		// No puc_expiry is stored yet, so the date shows dashes.
		assertEquals("---", text(R.id.date_tv));
		click(R.id.edit_expiry_date);
		pickDate(2099, 11, 31);
		assertEquals("31-12-2099", new MyJSONData(a, 1).fetchData("puc_expiry"));
		assertEquals("31 Dec 2099", text(R.id.date_tv));
		assertEquals("PUC expires on", text(R.id.remark_tv));
		assertFalse(bold((TextView) a.findViewById(R.id.remark_tv)));
		TestCms.waitFor(() -> TestCms.read(data.resolve("received/date-pings.log")).contains("\"puc_expiry\":\"31-12-2099\""));

		click(R.id.edit_expiry_date);
		// A past expiry switches the remark to the expired wording in bold.
		pickDate(2020, 0, 1);
		assertEquals("PUC expired on", text(R.id.remark_tv));
		assertTrue(bold((TextView) a.findViewById(R.id.remark_tv)));
		// The test expects processSendResult to return false for the type 99.
		assertFalse(MyCarBaseFragment.processSendResult(a, "01-01-2030", 99, new MyJSONData(a, 0)));
	}

	@Test
	public void documentImageOpensThePdfAndRenewDials() throws Exception {
		MyJSONData.createMyData(RuntimeEnvironment.getApplication(), CAR, 1);
		openDocument(MyCarDocumentsFragment.DOCUMENT_TYPE_INSURANCE);
		shadowOf(a).clearNextStartedActivities();
		click(R.id.document_img);
		// Without insurance_document_name, tapping the image starts nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		MyJSONData.editMyData(a, new String[] { "insurance_document_name" }, new String[] { "INS-1" }, 1);
		openDocument(MyCarDocumentsFragment.DOCUMENT_TYPE_INSURANCE);
		assertEquals(View.GONE, a.findViewById(R.id.document_teaser).getVisibility());
		click(R.id.document_img);
		Intent pdf = shadowOf(a).getNextStartedActivity();
		assertEquals("application/pdf", pdf.getType());
		// The PDF path is built from the stored document name inside the Accessbox/Documents
		// folder.
		assertTrue(pdf.getDataString().endsWith("/Accessbox/Documents/INS-1.pdf"));
		click(R.id.renew_button);
		assertEquals("tel:05550100101", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // now a device that can't call
		// With unresolved intents now failing, the renew button falls back to a toast.
		click(R.id.renew_button);
		assertEquals("Unable to place the call from this device!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotlinesDialOrAskForTheNumberFirst() {
		open(2, 0);
		// The hotlines list is the first child of the fragment root.
		ListView list = (ListView) ((android.view.ViewGroup) shown().getView()).getChildAt(0);
		list.performItemClick(null, 1, 0);
		assertEquals("tel:09800000011", shadowOf(a).getNextStartedActivity().getDataString());
		// Row 1 dials straight away, while row 2 opens the hotlinePicker dialog, whose item 1 is
		// placed as an ACTION_CALL.
		list.performItemClick(null, 2, 0);
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("hotlinePicker") instanceof HotlinePickerDialogFrag);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:09800000022", call.getAction() + " " + call.getDataString());
	}
}
