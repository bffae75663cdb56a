/*
 * Tests the background sync against TestCms data. A logged-in user is set up before each test,
 * onePass runs one sync pass of BackgroundService, and the assertions read the files, database and
 * notifications it leaves behind. The reminder tests shift the default time zone to move the
 * current hour into or out of the reminder window. stop restores the zone and destroys the
 * service. The tests cover first storage of CMS content, merging car data, a number with no car,
 * reminder messages, chat delivery and the connectivity receiver.
 */
package com.valtevex.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Saved so that stop can undo the zone changes made by hourNow.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Passed back into TestCms.sync on every pass and destroyed in stop.
	 */
	private ServiceController<BackgroundService> service;
	private Path data;

	@Before
	public void logIn() throws Exception {
		// The CMS data folder, which tests edit between passes.
		data = TestCms.loggedIn(app);
	}

	@After
	public void stop() {
		if (service != null)
			service.destroy();
		TimeZone.setDefault(zone);
	}

	private void onePass() throws Exception {
		service = TestCms.sync(app, service);
	}

	private boolean notified(String tag) {
		// Looks up the notification with the given tag and id 1.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, 1) != null;
	}

	/** A time zone that puts the hour now at the given one. */
	private static void hourNow(int hour) {
		// Picks the offset that turns the current UTC hour into the wanted one. For example, with
		// hour 14 and UTC hour 20, (14-20)%24 is -6, which becomes 18, and since 18 is above 12 it
		// turns into -6, giving GMT-06:00.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
	}

	private static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Uses the default zone, so it agrees with the date hourNow has set.
		return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
	}

	@Test
	public void onePassStoresWhatTheCmsHolds() throws Exception {
		onePass();
		Messages[] msgs = MessagesData.getMessagesFromFile(app);
		assertEquals(1, msgs.length);
		assertEquals("Welcome to Example Motors", msgs[0].getSubject());
		assertTrue(app.getFileStreamPath("welcome.png").exists());
		assertEquals("Monsoon driving", TooltipsListFragment.getTipsData(app)[0].getSubject());
		Offers[] offers = OffersListFragment.getOffersData(app);
		assertEquals(2, offers.length);
		assertEquals(2, offers[1].getCFACount());
		assertTrue(app.getFileStreamPath("wash.png").exists());
		assertEquals("2", new MyJSONData(app, 0).fetchData("latest_version"));
		assertEquals("2", new MyJSONData(app, 0).fetchData("offers_changeset"));
		assertEquals(1, new DatabaseHelper(app).getUnreadCountForRole(-2));

		MyJSONData car = new MyJSONData(app, 1);
		assertEquals("KA01AB1234", car.fetchData("reg_num"));
		assertEquals("INS-9876543210", car.fetchData("insurance_document_name"));
		assertTrue(new java.io.File(MyCarDocumentsFragment.getFilesDir(), "INS-9876543210.pdf").exists());
		assertTrue(new java.io.File(MyCarDocumentsFragment.getFileThumbsDir(), "INS-9876543210.jpg").exists());
		assertTrue(new java.io.File(MyCarDocumentsFragment.getFilesDir(), "PUC-9876543210.pdf").exists());
		// The PUC thumbnail is checked in private storage, unlike the insurance one, which is
		// checked in the thumbs directory.
		assertTrue(app.getFileStreamPath("PUC-9876543210.jpg").exists());
		for (String tag : new String[] { "NewMessages", "TooltipsUpdate", "NewOffers", "NewChatByAdvisor", "MyCarData" })
			assertTrue(tag, notified(tag));

		// the next pass: nothing new; an offer dropped by the CMS goes with its image
		TestCms.write(data.resolve("offers/offers.json"), "[" + TestCms.read(data.resolve("offers/offers.json")).split("\n")[1].substring(1));
		// Raises the changeset above the stored 2 so that the next pass fetches the offers again.
		TestCms.write(data.resolve("offers/changeset"), "3");
		onePass();
		assertEquals(1, MessagesData.getMessagesFromFile(app).length);
		assertEquals(1, OffersListFragment.getOffersData(app).length);
		// The dropped offer's image file is removed along with the offer.
		assertTrue(!app.getFileStreamPath("wash.png").exists());
		// Still one chat row, so the second pass did not add the same advisor message again.
		assertEquals(1, new DatabaseHelper(app).getMessagesForRole(-2).size());
	}

	@Test
	public void carDataIsFoundOnceThenMerged() throws Exception {
		onePass();
		assertTrue(MyJSONData.dataFileExists(app, 1));
		String firstRecord = TestCms.read(data.resolve("received/first-records.log"));
		// The first pass records the car in first-records.log, with both the phone and the
		// registration.
		assertTrue(firstRecord, firstRecord.contains("\"phone\":\"" + TestCms.PHONE + "\"") && firstRecord.contains("KA01AB1234"));

		// Marks the car as verified with local values and an old last_api_check, and gives the
		// same old date to the other file, so that the next pass asks the CMS again.
		MyJSONData.editMyData(app, new String[] { "data_verified", "owner", "next_service_date", "insurance_expiry", "last_api_check" },
				new String[] { "true", "Asha R.", "01-01-2027", "01-06-2027", "01-01-2013:P" }, 1);
		MyJSONData.editMyData(app, new String[] { "last_api_check" }, new String[] { "01-01-2013:P" }, 0);
		onePass();
		MyJSONData car = new MyJSONData(app, 1);
		assertEquals("Asha R.", car.fetchData("owner"));
		// The CMS date replaces the local next_service_date, while the local owner and
		// insurance_expiry are kept.
		assertEquals("20-01-2027", car.fetchData("next_service_date"));
		assertEquals("01-06-2027", car.fetchData("insurance_expiry"));
		// Still a single line, so a verified car is not recorded as a first record again.
		assertEquals(1, TestCms.read(data.resolve("received/first-records.log")).split("\n").length);
	}

	@Test
	public void aNumberWithoutACarGetsDataNotFound() throws Exception {
		// Without car.json, the CMS has no car for this number.
		Files.delete(data.resolve("customers/" + TestCms.PHONE + "/car.json"));
		onePass();
		assertEquals("DATA_NOT_FOUND", new MyJSONData(app, 0).fetchData("error"));
		assertTrue(!MyJSONData.dataFileExists(app, 1));
	}

	@Test
	public void remindersInTheDayWindowAreWrittenOncePerDate() throws Exception {
		// 14:00 falls inside the reminder window; the next test uses 20:00, which falls outside
		// it.
		hourNow(14);
		Files.delete(data.resolve("customers/" + TestCms.PHONE + "/car.json"));
		Files.delete(data.resolve("customers/" + TestCms.PHONE + "/messages/1.json"));
		// Service due in 3 days and insurance in 2 each give a reminder, while PUC in 30 days
		// gives none. messages/1.json was removed, so only reminders reach the inbox.
		MyJSONData.createMyData(app, new String[] { "next_service_date", "insurance_expiry", "puc_expiry" },
				new String[] { inDays(3), inDays(2), inDays(30) }, 1);
		onePass();
		Messages[] msgs = MessagesData.getMessagesFromFile(app);
		assertEquals(2, msgs.length);
		assertEquals("Your Car service is due on " + inDays(3) + ".", msgs[0].getSubject());
		assertEquals("Your Car Insurance is about to expire on " + inDays(2) + ".", msgs[1].getSubject());
		assertTrue(msgs[0].isReminder() && msgs[1].isReminder());
		assertTrue(notified("ServiceDue") && notified("InsuranceDue"));

		// An old last_reminder_check allows another reminder pass on the same day. The first two
		// reminders are not written again, so only the PUC one, expired yesterday, is added as the
		// third.
		MyJSONData.editMyData(app, new String[] { "last_reminder_check" }, new String[] { "01-01-2013" }, 0);
		MyJSONData.editMyData(app, new String[] { "puc_expiry" }, new String[] { inDays(-1) }, 1);
		onePass();
		msgs = MessagesData.getMessagesFromFile(app);
		assertEquals(3, msgs.length);
		assertEquals("Your Car PUC Certificate has expired on " + inDays(-1) + ".", msgs[2].getSubject());
	}

	@Test
	public void noRemindersOutsideTheDayWindow() throws Exception {
		hourNow(20);
		Files.delete(data.resolve("customers/" + TestCms.PHONE + "/messages/1.json"));
		MyJSONData.createMyData(app, new String[] { "next_service_date" }, new String[] { inDays(1) }, 1);
		onePass();
		assertEquals(0, MessagesData.getMessagesFromFile(app).length);
		// Outside the window, last_reminder_check is not updated.
		assertEquals("01-01-2013", new MyJSONData(app, 0).fetchData("last_reminder_check"));
	}

	@Test
	public void queuedChatRowsAreDelivered() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		// Queues a text row for role -1, and a picture row for role -2 whose file is placed in the
		// album directory.
		db.insertOwnMessage(-1, 0, "Great service, thanks");
		Files.write(ChatAdvisorFragment.getAlbumDir().toPath().resolve("dent.jpg"), new byte[] { 1, 2, 3 });
		db.insertOwnMessage(-2, 1, "dent.jpg");
		onePass();
		assertEquals(0, db.selectForSending().size());
		assertEquals(1, db.getMessagesForRole(-1).get(0).getDeliveryFlag());
		Path sent = data.resolve("customers/" + TestCms.PHONE + "/chat_sent");
		// Each sent item is stored as a text file holding the role, the second insertOwnMessage
		// value and the body. On the server, the picture is renamed after its message id, 3.jpg.
		assertEquals("-1\n0\nGreat service, thanks", TestCms.read(sent.resolve("2.txt")));
		assertEquals("-2\n1\n3.jpg", TestCms.read(sent.resolve("3.txt")));
		assertEquals(3, Files.readAllBytes(sent.resolve("3.jpg")).length);
		// The picture row got server id 3, after the text row's 2, so ids were assigned in queue
		// order.
		assertEquals(3, db.getLargestServerMsgId());
	}

	@Test
	public void connectivityStartsTheService() {
		// A broadcast reporting no connectivity must start nothing; a plain connectivity broadcast
		// must start BackgroundService.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// Broadcasts are delivered on the main looper, so it is idled before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
	}
}
