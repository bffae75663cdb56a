/*
 * Drives the old login activity under Robolectric by typing into the mobile-number field, clicking
 * submit, and checking what the TestCms folder recorded. Each test first waits for the number
 * fragment to give way to the password fragment. The activity and its controller are field
 * initialisers, so every test starts on the number screen, and shown() reads whichever fragment
 * fills the content area. A successful login is judged by three things: the activity finishing,
 * MainActivity being the next started activity, and the saved data file holding the number and the
 * password.
 */
package com.valtevex.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.valtevex.scford.R;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Built and set up as a field, so each test instance (JUnit makes a new one per test) begins
	 * with the activity already created, started and resumed.
	 */
	private ActivityController<LoginActivityOld> controller = Robolectric.buildActivity(LoginActivityOld.class).setup();
	private LoginActivityOld activity = controller.get();

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * The number and password screens both use the login_mobile_no id, so this one helper types
	 * either a phone number or a password.
	 */
	private void submit(String text) {
		((EditText) activity.findViewById(R.id.login_mobile_no)).setText(text);
		activity.findViewById(R.id.login_submit).performClick();
	}

	private void toPasswordScreen(String phone) throws Exception {
		submit(phone);
		// The fragment only switches after the CMS reply, so the test polls instead of checking
		// straight after the click.
		TestCms.waitFor(() -> shown() instanceof LoginPasswordFragment);
	}

	@Test
	public void numberThenOneTimePasswordLogsIn() throws Exception {
		Path data = TestCms.fresh();
		toPasswordScreen(TestCms.PHONE);
		// The issued password is read from the customer's folder and must appear inside the SMS
		// log line for the same number.
		String otp = TestCms.read(data.resolve("customers/" + TestCms.PHONE + "/otp"));
		assertTrue(TestCms.read(data.resolve("sms.log")).contains(TestCms.PHONE + " Your one time password is " + otp));

		submit(otp);
		TestCms.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(TestCms.PHONE, new MyJSONData(activity, 0).fetchData("own_num"));
		assertEquals(otp, new MyJSONData(activity, 0).fetchData("one_time_password"));
	}

	@Test
	public void aReplyAfterTheScreenIsGoneIsDropped() throws Exception {
		Path data = TestCms.fresh();
		toPasswordScreen(TestCms.PHONE);
		List<Runnable> held = new ArrayList<>();
		// Async task bodies are queued in held instead of run, so the reply can be released only
		// after the activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		submit(TestCms.read(data.resolve("customers/" + TestCms.PHONE + "/otp")));
		controller.pause().stop().destroy();
		// The queued work runs after destroy, and the looper is then drained so any posted result
		// callback fires; no data file may appear from a reply to a destroyed screen.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!MyJSONData.dataFileExists(activity, 0));
	}

	@Test
	public void wrongPasswordIsRefusedAndPreviousGoesBack() throws Exception {
		TestCms.fresh();
		toPasswordScreen(TestCms.PHONE);
		submit("WRONG");
		TestCms.waitFor(() -> ShadowToast.getTextOfLatestToast().toString().startsWith("Incorrect password!"));
		// After a refused password the field is emptied and nothing is saved; going back then
		// restores the number typed earlier.
		assertEquals("", ((EditText) activity.findViewById(R.id.login_mobile_no)).getText().toString());
		assertTrue(!MyJSONData.dataFileExists(activity, 0));

		activity.findViewById(R.id.login_previous).performClick();
		TestCms.waitFor(() -> shown() instanceof LoginMobileFragment);
		assertEquals(TestCms.PHONE, ((EditText) activity.findViewById(R.id.login_mobile_no)).getText().toString());
	}

	@Test
	public void unregisteredNumberStillMovesOnWithTheCmsError() throws Exception {
		TestCms.fresh();
		// An unknown number still lands on the password screen, with the CMS error shown as a
		// toast.
		toPasswordScreen("9000000001");
		assertEquals("This mobile number is not registered with the dealer.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inputChecksShowTheirMessages() throws Exception {
		// These checks run before any network work, so no CMS folder exists yet: letters fail
		// first, then a length other than ten digits (nine here).
		submit("98765abc10");
		assertEquals("Please enter numbers only", ShadowToast.getTextOfLatestToast());
		submit("987654321");
		assertEquals("Please enter a valid 10-digit mobile number!", ShadowToast.getTextOfLatestToast());

		TestCms.fresh();
		toPasswordScreen(TestCms.PHONE);
		submit("ABCD");
		assertEquals("Please enter a valid 5 letter password.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkIsReported() {
		// Clearing the active network makes submit stop with a toast and stay on the number
		// fragment.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit(TestCms.PHONE);
		assertEquals("Network is not available", ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof LoginMobileFragment);
	}
}
