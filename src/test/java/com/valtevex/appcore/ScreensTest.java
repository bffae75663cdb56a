/*
 * Covers the single-fragment screens reached from launchers: inbox, tips, offers and the Live
 * Quote chat, plus parcelling of an offer. Before each test a user is logged in and a
 * BackgroundService sync runs against the TestCms folder, so the lists hold server data; after
 * each test that service is destroyed. open() builds ContentOnlyFragActivity from an intent that
 * carries a launcher looked up by name. list(), text() and clickAction() drain the main looper
 * before reading views. MediaScanner answers the media provider call made while a camera result is
 * handled.
 */
package com.valtevex.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.scford.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each later sync call and destroyed in stop(), so it must be set by syncedUser
	 * before any test body runs.
	 */
	private ServiceController<BackgroundService> service;
	private Path data;
	private ContentOnlyFragActivity a;

	@Before
	public void syncedUser() throws Exception {
		data = TestCms.loggedIn(app);
		service = TestCms.sync(app, null);
	}

	@After
	public void stop() {
		service.destroy();
	}

	private void open(Intent i) {
		a = Robolectric.buildActivity(ContentOnlyFragActivity.class, i).setup().get();
	}

	private void open(String launcher) {
		open(new Intent(app, ContentOnlyFragActivity.class).putExtra("fragmentLauncher", StaticConfig.getLauncherInfoFromName(launcher)));
	}

	private ListView list() {
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		// The fragment root is either the list itself, a layout holding chat_list, or a group
		// whose first child is the list.
		return (ListView) (v instanceof ListView ? v : v.findViewById(R.id.chat_list) != null ? v.findViewById(R.id.chat_list)
				: ((ViewGroup) v).getChildAt(0));
	}

	private String row(int i) {
		ListView l = list();
		// Each row is built fresh from the adapter with no recycled view, so it reflects current
		// data; rows are read as plain TextViews.
		return ((TextView) l.getAdapter().getView(i, null, l)).getText().toString();
	}

	private String text(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent clickAction(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		((LinearLayout) a.findViewById(R.id.detail_actions)).getChildAt(index).performClick();
		// Action buttons are children of detail_actions in display order, so index 0 is the first
		// action.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void inboxShowsNewestFirstAndOpeningAMessageReadsIt() throws Exception {
		// One extra unread message with a call-to-action; the test expects the Messages badge to
		// read 3 with it.
		MessagesData.appendMessages(app, new JSONArray().put(new JSONObject().put("id", -11).put("subject", "Service due").put("read", false)
				.put("img", "").put("cfa_type", 2).put("cfa_details", "http://dealer-app.example/book")));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("3", ((TextView) home.findViewById(R.id.butt_launch3).findViewById(R.id.tview_notify)).getText().toString());

		open("messages");
		assertTrue(row(0).startsWith("[New] Service due"));
		assertTrue(row(1).startsWith("[New] Welcome to Example Motors"));
		// Position 1 is the welcome message, second because the newest message is listed first.
		list().performItemClick(null, 1, 0);
		assertEquals("Welcome to Example Motors", text(R.id.detail_title));
		assertEquals("Thank you for choosing Example Motors. Call us any time.", text(R.id.detail_body));
		Intent call = clickAction(0);
		assertEquals(Intent.ACTION_CALL + " tel:09800000000", call.getAction() + " " + call.getDataString());
		// Opening the welcome message marks it read and leaves one unread, so a new home screen
		// shows 2 instead of 3.
		assertEquals(1, MessagesData.countUnread(app));

		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("2", ((TextView) home.findViewById(R.id.butt_launch3).findViewById(R.id.tview_notify)).getText().toString());
	}

	@Test
	public void tipsListAndTheTipFromTheHomeBox() {
		open("tooltips");
		// The tips list and the home tip box read the same tip data, so the box subject must match
		// the detail opened by its button.
		assertEquals("Monsoon driving", row(0));
		list().performItemClick(null, 1, 0);
		assertEquals("Wiper blades", text(R.id.detail_title));

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.tip_box_button1).performClick();
		open(shadowOf(home).getNextStartedActivity());
		assertEquals(((TextView) home.findViewById(R.id.tip_box_subtitle_text)).getText().toString(), text(R.id.detail_title));
	}

	@Test
	public void offersListAndDetailWithItsActions() {
		open("offers");
		ListView l = list();
		// Offer rows join subject, teaser and ribbon text on three lines and carry a left drawable
		// (compound drawable index 0).
		TextView first = (TextView) l.getAdapter().getView(0, null, l), second = (TextView) l.getAdapter().getView(1, null, l);
		assertEquals("Free car wash\nWith every paid service this month\nThis month", first.getText().toString());
		assertTrue(first.getCompoundDrawables()[0] != null && second.getCompoundDrawables()[0] != null);

		l.performItemClick(null, 1, 0);
		assertEquals("Insurance renewal bonus", text(R.id.detail_title));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.detail_actions)).getChildCount());
		assertEquals(Intent.ACTION_VIEW, clickAction(0).getAction());
		Intent refer = clickAction(1);
		assertEquals("Renew your car insurance at Example Motors!", refer.getStringExtra(Intent.EXTRA_TEXT));

		// Back returns from the detail to the list; the first offer's only action dials the
		// dealer.
		a.onBackPressed();
		list().performItemClick(null, 0, 0);
		assertEquals("tel:09800000000", clickAction(0).getDataString());
	}

	@Test
	public void anOfferSurvivesAParcelWithItsActions() {
		Offers offer = OffersListFragment.getOffersData(app)[1];
		Parcel p = Parcel.obtain();
		offer.writeToParcel(p, 0);
		// The parcel is rewound before reading because reads start at the current position.
		p.setDataPosition(0);
		Offers copy = Offers.CREATOR.createFromParcel(p);
		p.recycle();
		// Concatenation compares every scalar field in one assert; the calls-to-action are checked
		// separately below.
		assertEquals(offer.getID() + offer.getType() + offer.getSubject() + offer.getTeaser() + offer.getRibbonText() + offer.getBody()
				+ offer.getImage(), copy.getID() + copy.getType() + copy.getSubject() + copy.getTeaser() + copy.getRibbonText()
				+ copy.getBody() + copy.getImage());
		assertEquals(2, copy.getCFACount());
		assertEquals(3, copy.getCFAatIndex(1).getType());
		assertEquals("Tell a friend", copy.getCFAatIndex(1).getLabel());
		assertEquals("Renew your car insurance at Example Motors!", copy.getCFAatIndex(1).getDetails());
	}

	@Test
	public void liveQuoteChatsWithTheAdvisorWhileShown() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		// Opening Live Quote marks the -2 messages read and asks BackgroundService for the express
		// polling delay.
		assertEquals(1, db.getUnreadCountForRole(-2));
		open("live_quote");
		assertEquals(0, db.getUnreadCountForRole(-2));
		assertTrue(row(0).startsWith("Service Advisor: Hello!"));
		Intent express = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.DELAY_EXPRESS, express.getIntExtra(BackgroundService.INTENT_EXTRA_NEW_DELAY_KEY, 0));

		((EditText) a.findViewById(R.id.chat_input)).setText("How much for a new bumper?");
		a.findViewById(R.id.chat_send).performClick();
		// A sent line keeps '(sending)' until a sync delivers it.
		assertTrue(row(1).startsWith("You: How much for a new bumper?") && row(1).endsWith("(sending)"));

		// Registered under the MediaStore authority before the camera result is delivered.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.chat_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo path is read back from user data, where the screen saved it before starting
		// the camera; it must lie in the album directory.
		File photo = new File(new MyJSONData(app, 0).fetchData(MyJSONData.FIELD_QUOTE_PHOTO_ATTEMPT_PATH));
		assertEquals(ChatAdvisorFragment.getAlbumDir(), photo.getParentFile());
		// Two bytes are written to that file, and the upload check below counts them.
		Files.write(photo.toPath(), new byte[] { 9, 9 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("You: [Photo]", row(2).split("\n")[0]);

		// A reply file in chat_replies, with the sender role on the first line and the text on the
		// second, arrives on the next sync.
		TestCms.write(data.resolve("customers/" + TestCms.PHONE + "/chat_replies/9.txt"), "-2\nAbout 4000, with fitting.");
		service = TestCms.sync(app, service);
		Path sent = data.resolve("customers/" + TestCms.PHONE + "/chat_sent");
		// The sync uploads the text as file 10, holding the role, a 0 line and the text, and the
		// photo as file 11.
		assertEquals("-2\n0\nHow much for a new bumper?", TestCms.read(sent.resolve("10.txt")));
		assertEquals(2, Files.readAllBytes(sent.resolve("11.jpg")).length);
		assertTrue(!row(1).endsWith("(sending)"));
		assertTrue(row(3).startsWith("Service Advisor: About 4000, with fitting."));
		// The reply arrives while the chat is shown, so it counts as read straight away.
		assertEquals(0, db.getUnreadCountForRole(-2));
	}

	/** The media scanner that Android asks for a camera's file:// output, which the host lacks. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Always returns a fixed content Uri under EXTRA_STREAM, whatever method is asked for.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call() gives a result; the other operations report nothing.
		 */
		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri u) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
