/*
 * Exercises the home screen: the launcher grid with its labels, icons and unread badges, the tip
 * box, the sliding menu, the update prompt and notification taps. home() logs a user in through
 * TestCms before building the activity, because without a login MainActivity hands off to the
 * login screen and finishes. Each click is judged by the next started intent, which opened()
 * reduces to a short string. screen() then builds the target activity from that intent to see
 * which fragment it shows. Analytics hits are checked through log lines tagged GAv3.
 */
package com.valtevex.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Index order matches the labels, expected screens and badge positions used below; badge()
	 * takes an index into this array, not a view id.
	 */
	private static final int[] LAUNCHERS = { R.id.butt_launch1, R.id.butt_launch2, R.id.butt_launch3, R.id.butt_launch4,
			R.id.butt_launch5, R.id.butt_launch6, R.id.butt_launch7, R.id.butt_launch8, R.id.butt_launch9 };

	private MainActivity home() throws Exception {
		TestCms.loggedIn(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String badge(MainActivity a, int launcher) {
		TextView t = (TextView) a.findViewById(LAUNCHERS[launcher]).findViewById(R.id.tview_notify);
		// A hidden badge gives null, so null means no count is shown at all, as opposed to an
		// empty text.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/** What the started intent opens: the launcher name, or the tab for ContentWithTabsActivity. */
	private static String opened(Intent i) {
		// An intent without a component is an implicit one, such as a map or store link, and is
		// reduced to its action plus data string, for example a geo: query.
		if (i.getComponent() == null)
			return i.getAction() + " " + i.getDataString();
		if (i.getComponent().getClassName().equals(ContentWithTabsActivity.class.getName()))
			return "tab " + i.getIntExtra("tabIndex", -1);
		// Any other explicit intent is expected to carry a ConfigInfo.Launcher under
		// fragmentLauncher, whose name identifies the screen.
		return ((ConfigInfo.Launcher) i.getSerializableExtra("fragmentLauncher")).getName();
	}

	/** Whether the analytics stand-in was handed this hit. */
	private static boolean sent(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3"))
			if (item.msg.equals(hit))
				return true;
		return false;
	}

	/** The screen the started intent shows once its activity runs. */
	private static MyFragment screen(Intent i) {
		// Tabbed screens sit in tab_content and single-fragment screens in the activity content
		// area, so the container id follows the target class.
		boolean tabs = i.getComponent().getClassName().equals(ContentWithTabsActivity.class.getName());
		Class<? extends MyFragmentedActivityBase> type = tabs ? ContentWithTabsActivity.class : ContentOnlyFragActivity.class;
		MyFragmentedActivityBase host = Robolectric.buildActivity(type, i).setup().get();
		return (MyFragment) host.getSupportFragmentManager().findFragmentById(tabs ? R.id.tab_content : android.R.id.content);
	}

	@Test
	public void withoutLoginOpensLogin() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivityOld.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeShowsLaunchersBadgesAndATip() throws Exception {
		TestCms.loggedIn(RuntimeEnvironment.getApplication());
		// With this error value in user data file 0, the test expects the '!' badge on the first
		// launcher.
		MyJSONData.editMyData(RuntimeEnvironment.getApplication(), new String[] { "error" }, new String[] { "DATA_NOT_FOUND" }, 0);
		// Two of these three messages are unread, and they feed the Messages badge checked below.
		MessagesData.appendMessages(RuntimeEnvironment.getApplication(), new JSONArray()
				.put(new JSONObject().put("id", 1).put("read", false)).put(new JSONObject().put("id", 2).put("read", true))
				.put(new JSONObject().put("id", 3).put("read", false)));
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Three unread server messages, one from sender -1 and two from -2; the Live Quote badge
		// counts the two from -2.
		for (int sender : new int[] { -1, -2, -2 }) {
			android.content.ContentValues cv = new android.content.ContentValues();
			// Each id is one above the largest stored, keeping server_msg_id unique across the
			// loop.
			cv.put("server_msg_id", db.getLargestServerMsgId() + 1);
			cv.put("sender", sender);
			cv.put("receiver", 1);
			cv.put("read_flag", 0);
			db.insertServerMessages(cv);
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		String[] labels = { "My Car", "Service", "Messages", "Live Quote", "Offers", "Hotlines", "Locator", "Tips", "Talk to CEO" };
		for (int i = 0; i < LAUNCHERS.length; i++) {
			TextView b = (TextView) a.findViewById(LAUNCHERS[i]).findViewById(R.id.launch_button_view);
			assertEquals(labels[i], b.getText().toString());
			// Index 1 of the compound drawables is the top one, so every launcher must show an
			// icon above its label.
			assertTrue(b.getCompoundDrawables()[1] != null);
		}
		assertEquals("!", badge(a, 0));
		assertEquals("5", badge(a, 2));
		assertEquals("2", badge(a, 3));

		List<String> subjects = new ArrayList<String>();
		for (Tooltips t : TooltipsListFragment.getTipsData(a))
			subjects.add(t.getSubject());
		// The test accepts any subject from the tip list rather than a fixed one.
		assertTrue(subjects.contains(((TextView) a.findViewById(R.id.tip_box_subtitle_text)).getText().toString()));
	}

	@Test
	public void launchersAndMenuRowsOpenTheirScreens() throws Exception {
		MainActivity a = home();
		shadowOf(a).clearNextStartedActivities();
		// null marks the Locator launcher, which opens a chooser dialog instead of an activity and
		// is checked separately below. The "tab n" entries go to ContentWithTabsActivity; the rest
		// name a launcher.
		String[] expected = { "tab 0", "tab 1", "messages", "live_quote", "offers", "tab 2", null, "tooltips", "ceo_chat" };
		Class<?>[] screens = { MyCarBaseFragment.class, ServiceBaseFragment.class, InboxFragment.class, ChatAdvisorFragment.class,
				OffersListFragment.class, HotlinesFragment.class, null, TooltipsListFragment.class, ChatAdvisorFragment.class };
		for (int i = 0; i < LAUNCHERS.length; i++) {
			a.findViewById(LAUNCHERS[i]).performClick();
			if (expected[i] == null)
				continue;
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(expected[i], opened(started));
			MyFragment screen = screen(started);
			assertEquals(screens[i], screen.getClass());
			// Live Quote gets -2 and Talk to CEO gets -1, the same values used as message senders
			// above; every other screen gets 0.
			assertEquals(i == 3 ? -2 : i == 8 ? -1 : 0, screen.initExtraInt);
		}
		assertTrue(sent("{&cd=Home, &ea=Click, &ec=Launcher Buttons, &el=My Car, &t=event}"));

		// Each pass clicks Locator again and picks item i, which must open the i-th map search.
		String[] places = { "geo:0,0?q=Example+Motors+Service+Station", "geo:0,0?q=Petrol+Pump", "geo:0,0?q=Police+Station" };
		for (int i = 0; i < places.length; i++) {
			a.findViewById(R.id.butt_launch7).performClick();
			// The main looper is drained so the chooser dialog exists before it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(Intent.ACTION_VIEW + " " + places[i], opened(shadowOf(a).getNextStartedActivity()));
		}

		ListView menu = (ListView) a.findViewById(R.id.list);
		// Row positions used below: 2 opens Messages, 9 shares the app link, 10 opens the store
		// page.
		assertEquals(11, menu.getAdapter().getCount());
		menu.performItemClick(null, 2, 0);
		assertEquals("messages", opened(shadowOf(a).getNextStartedActivity()));
		assertTrue(sent("{&cd=Home, &ea=Click, &ec=Menu Buttons, &el=Messages, &t=event}"));
		menu.performItemClick(null, 9, 0);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://dealer-app.example/"));
		menu.performItemClick(null, 10, 0);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.valtevex.scford", opened(shadowOf(a).getNextStartedActivity()));
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
		// same row now falls back to a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // now no app store is installed
		menu.performItemClick(null, 10, 0);
		assertEquals("Please install the Google Play Store and try again!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void burgerTogglesTheSlidingMenu() throws Exception {
		MainActivity a = home();
		View burger = a.getSupportActionBar().getCustomView().findViewById(R.id.burgerButton);
		burger.performClick();
		assertEquals(View.VISIBLE, a.getSlidingMenu().getVisibility());
		burger.performClick();
		assertEquals(View.GONE, a.getSlidingMenu().getVisibility());
	}

	@Test
	public void tipBoxButtonsOpenTheTips() throws Exception {
		MainActivity a = home();
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.tip_box_button1).performClick();
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals("tooltips", opened(read));
		// The first tip button passes the index of the tip on the box; the second opens the plain
		// list without that extra.
		assertEquals(a.tipOnDisplayIndex, read.getIntExtra("open_detail_tip_index", -1));
		a.findViewById(R.id.tip_box_button2).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals("tooltips", opened(more));
		assertTrue(!more.hasExtra("open_detail_tip_index"));
	}

	@Test
	public void updatePromptIsShownOnceForANewerVersion() throws Exception {
		TestCms.loggedIn(RuntimeEnvironment.getApplication());
		// A stored latest_version of 5, above the installed one, triggers the prompt; declining it
		// records 5 in app_update_reminded_for.
		MyJSONData.editMyData(RuntimeEnvironment.getApplication(), new String[] { "latest_version" }, new String[] { "5" }, 0);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New App Version Available", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("5", new MyJSONData(c.get(), 0).fetchData("app_update_reminded_for"));

		ShadowAlertDialog.reset();
		// After reset, a pause and resume must not bring the prompt back, since that version was
		// already reminded.
		c.pause().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void firstHomeRecordsTheInstalledVersionWithoutPrompt() throws Exception {
		home();
		// With no latest_version stored, the first home visit writes the installed version, 1 in
		// this build, and shows no prompt.
		assertEquals("1", new MyJSONData(RuntimeEnvironment.getApplication(), 0).fetchData("latest_version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void notificationTapsToastAndOpenTheNamedScreen() throws Exception {
		TestCms.loggedIn(RuntimeEnvironment.getApplication());
		String[] screens = { "messages", "tab 0", "tooltips", "offers", "tab 1", "messages", "messages", "live_quote", "ceo_chat" };
		// Types 11 to 19 map in order onto the screens array. Each tap shows a toast and removes
		// the extra from the activity's intent.
		for (int type = 11; type <= 19; type++) {
			Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification_type", type);
			MainActivity a = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
			assertEquals(screens[type - 11], opened(shadowOf(a).getNextStartedActivity()));
			assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
			assertTrue(!a.getIntent().hasExtra("notification_type"));
		}
		ShadowToast.reset();
		// An unknown type starts nothing and shows no toast.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification_type", 99);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, unknown).setup().get();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
