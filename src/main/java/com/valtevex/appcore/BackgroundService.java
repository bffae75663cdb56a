/*
 * Runs one background worker thread inside a sticky Android service. While a network is up and the
 * owner data file exists, each pass of the worker polls the dealer server and then sleeps for
 * DELAY milliseconds. A pass copies the phone number, change counters and one-time password from
 * the owner data into fields. It then fetches car data on a twice-daily schedule through
 * checkAPImyCarUpdate, writes daily reminders through reminderCheck, and applies the poll
 * response: messages, tooltips, offers, chat, documents and a one-time image cleanup. Queued
 * outgoing chat rows are uploaded by sendQueuedChatMessages between the offers and incoming-chat
 * steps. onStartCommand starts the thread once and can wake it early with a new delay; onDestroy
 * stops it through runFlag and an interrupt.
 */
package com.valtevex.appcore;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valtevex.scford.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service {

	/**
	 * Intent extra whose int value replaces DELAY; its mere presence also marks the start as a
	 * manual request that may wake the sleeping worker.
	 */
	public static final String INTENT_EXTRA_NEW_DELAY_KEY = "new_delay";
	public static final int DELAY_EXPRESS = 1000 * 10; // delay for 10 s, in milliseconds
	public static final int DELAY_DEFAULT = 1000 * 60 * 5; // delay for 5 min
	/**
	 * Local broadcast action sent after chat rows change: after uploading queued messages, and
	 * after inserting received ones when the observer role is negative.
	 */
	public static final String INTENT_FILTER_CHAT_UPDATE_ACTION = "com.valtevex.actions.chatMessageUpdate";

	private static final String TAG = "UpdaterService";
	/**
	 * Sleep between passes; static, so it outlives the service object while the process lives, and
	 * the worker reads it anew at every sleep.
	 */
	private static int DELAY = DELAY_DEFAULT; // delay for 5 min, in milliseconds
	/**
	 * Set through setChatRoleObserver; a negative value makes incoming chat raise a local
	 * broadcast instead of a notification.
	 */
	private static int CHAT_ROLE_OBSERVER = 0;

	/**
	 * True while the worker loop should keep going; set before the thread starts and cleared on
	 * destroy or on any interrupt not requested by onStartCommand.
	 */
	private boolean runFlag = false;
	/**
	 * True only while the worker is inside Thread.sleep, so onStartCommand interrupts it only then
	 * and never in the middle of network or file work.
	 */
	private boolean threadIsSleeping = false;
	/**
	 * Set just before an interrupt from onStartCommand so the worker's catch block can tell a
	 * wake-up from a shutdown.
	 */
	private boolean internalInterrupt = false;
	private Updater udtr;
	private NotificationManager notifyManager;
	private Context ctxt;
	private SimpleDateFormat sdf, sdf2;
	private DatabaseHelper dbHelper;

	private Tracker tracker;

	/**
	 * Filled from owner data at the start of each pass and URL-encoded, then read later in the
	 * same pass by checkAPImyCarUpdate and sendQueuedChatMessages, so both must run after these
	 * are set.
	 */
	private String mobile = "", changeset = "", offers_changeset = "", otp = "";
	/**
	 * Reset to false each pass and set by checkAPImyCarUpdate when it first creates car data,
	 * which skips reminders for the rest of that pass.
	 */
	private boolean firstReceive = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients can't bind; the service is driven only by start intents.
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate() {
		super.onCreate();
		// The worker is created here but started only by the first onStartCommand.
		udtr = new Updater();
		notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		ctxt = this.getApplicationContext();
		// sdf parses and compares the dd-MM-yyyy strings kept in the data files and built in the
		// loop; sdf2 only formats the date shown on reminder messages.
		sdf = new SimpleDateFormat("dd-MM-yyyy");
		sdf2 = new SimpleDateFormat("MMM dd, yyyy");
		dbHelper  = new DatabaseHelper(ctxt);
		this.tracker = EasyTracker.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		boolean ifManual = false;
		if (intent != null) {
			// A non-null intent without the extra resets DELAY to the default, so every ordinary
			// start restores five minutes; a sticky restart with a null intent keeps the current
			// static value.
			DELAY = intent.getIntExtra(INTENT_EXTRA_NEW_DELAY_KEY,
					DELAY_DEFAULT);
			ifManual = intent.hasExtra(INTENT_EXTRA_NEW_DELAY_KEY);
		}

		// A Thread can be started only once, so runFlag guards the start; later start commands can
		// only change the delay.
		if (!runFlag) {
			runFlag = true;
			udtr.start();
		} else {
			// Already running: wake the sleeping updater if a new delay was requested
			if (ifManual && this.threadIsSleeping) {
				// The flag is set before the interrupt so the worker's catch keeps the loop
				// running; the new DELAY applies from the pass that begins right away.
				this.internalInterrupt = true;
				udtr.interrupt();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, calling this
		// again with a null intent when no start command is pending.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing runFlag before the interrupt makes the worker exit whether it is sleeping or
		// busy: a busy worker keeps its interrupt status, and its next sleep throws at once.
		this.runFlag = false;
		udtr.interrupt();
		udtr = null;
	}

	/**
	 * Worker thread that runs one poll pass per loop iteration and then sleeps; any failure the
	 * outer catch lists ends that pass early but not the loop.
	 */
	private class Updater extends Thread {
		public Updater() {
			super("UpdaterService-Updater");
		}

		public void run() {
			BackgroundService usrvs = BackgroundService.this;
			while (usrvs.runFlag) {
				if (isNetworkConnected()) {
					// Without owner data there is no phone or password to send, so the pass is
					// skipped and the thread only sleeps.
					if (MyJSONData.dataFileExists(ctxt, MyJSONData.TYPE_OWN)) {
						try {
							firstReceive = false;
							String executeURL = "https://www.dealer-app.example/cms/dealer/messages.php?phone=";
							MyJSONData ownData = new MyJSONData(ctxt, MyJSONData.TYPE_OWN);
							mobile = URLEncoder.encode(
									ownData.fetchData("own_num"), "UTF-8");
							// An empty stored changeset is sent as "1"; the tooltips step below
							// later stores the server's value under this key.
							changeset = ownData.fetchData("changeset")
									.equalsIgnoreCase("") ? "1" : ownData
									.fetchData("changeset");
							changeset = URLEncoder.encode(changeset, "UTF-8");
							offers_changeset = ownData
									.fetchData("offers_changeset")
									.equalsIgnoreCase("") ? "1" : ownData
									.fetchData("offers_changeset");
							offers_changeset = URLEncoder.encode(
									offers_changeset, "UTF-8");
							otp = URLEncoder.encode(
									ownData.fetchData("one_time_password"),
									"UTF-8");
							executeURL += mobile;
							Date nowDate, lastUpdate, lastReminderChk;
							executeURL += "&changeset=" + changeset;
							executeURL += "&offers_changeset="
									+ offers_changeset;
							
							//Updating Chat Changeset
							executeURL += "&chat_changeset=" + dbHelper.getLargestServerMsgId();
							
							Calendar nowCal = Calendar.getInstance();
							// Builds today's date as zero-padded dd-MM-yyyy by hand, so day 5 of
							// month 3 starts "05-03-". Parsing it back gives midnight today, so
							// the comparisons below work on whole days.
							String nowStr = (nowCal.get(Calendar.DAY_OF_MONTH) > 9 ? ""
									+ nowCal.get(Calendar.DAY_OF_MONTH)
									: ("0" + nowCal.get(Calendar.DAY_OF_MONTH)))
									+ "-"
									+ ((nowCal.get(Calendar.MONTH) + 1) > 9 ? ""
											+ (nowCal.get(Calendar.MONTH) + 1)
											: ("0" + (nowCal
													.get(Calendar.MONTH) + 1)))
									+ "-" + nowCal.get(Calendar.YEAR);
							nowDate = sdf.parse(nowStr);

							// last_api_check holds the date of the last car check plus ":A" or
							// ":P" for the first or second check of that day; a date sdf can't
							// parse ends the pass through the outer ParseException catch.
							String[] lastChkFlag = ownData.fetchData(
									"last_api_check").split(":");
							lastUpdate = sdf.parse(lastChkFlag[0]);
							// An unreadable or empty reminder date falls back to a fixed early
							// date, so reminders are due today.
							try {
								lastReminderChk = sdf.parse(ownData
										.fetchData("last_reminder_check"));
							} catch (ParseException e3) {
								lastReminderChk = sdf
										.parse("01-01-2013");
							}

							// random_hour is the hour of day from which the daily car check may
							// run.
							int rndHr = Integer.parseInt(ownData
									.fetchData("random_hour"));

							int nowHr = nowCal.get(Calendar.HOUR_OF_DAY);

							// While no car data exists and the server hasn't reported it missing,
							// the car check runs on every pass without touching last_api_check.
							if (!MyJSONData.dataFileExists(ctxt, MyJSONData.TYPE_CAR)
									&& !ownData.fetchData("error")
											.equalsIgnoreCase("DATA_NOT_FOUND")) {
								// No car data yet and the server hasn't reported it missing.
								checkAPImyCarUpdate();
							} else if (lastUpdate.before(nowDate)) {
								// checkAPImyCarUpdate
								if (nowHr >= rndHr) {
									// First check of a new day once the hour reaches random_hour;
									// with random_hour 8 it runs on the first pass at or after
									// 08:00 and records today with flag A.
									checkAPImyCarUpdate();
									MyJSONData.editMyData(ctxt,
											new String[] { "last_api_check" },
											new String[] { nowStr + ":A" }, MyJSONData.TYPE_OWN);
								}
							} else if (lastUpdate.equals(nowDate)
									&& (nowHr >= (rndHr + 12))) {
								// The second check needs flag A, so it runs at most once a day;
								// with random_hour 8 it comes at or after 20:00, but with
								// random_hour 12 or more the sum passes 23 and it never comes.
								if (lastChkFlag[1].equalsIgnoreCase("A")) {
									// Second check, 12 hrs after the previous update
									checkAPImyCarUpdate();
									MyJSONData.editMyData(ctxt,
											new String[] { "last_api_check" },
											new String[] { nowStr + ":P" }, MyJSONData.TYPE_OWN);
								}
							}

							// /////////////// >>> REMINDER <<< ///////////////
							if (MyJSONData.dataFileExists(ctxt, MyJSONData.TYPE_CAR)) {
								if (nowHr > 9 && nowHr < 19) {// only between 10:00 and 18:59
									// Reminders run at most once a day, marked by
									// last_reminder_check, and never in the same pass that just
									// created car data.
									if (lastReminderChk.before(nowDate)
											&& !firstReceive) {
										// reminderCheck
										reminderCheck(nowCal, ownData);
										MyJSONData
												.editMyData(
														ctxt,
														new String[] { "last_reminder_check" },
														new String[] { nowStr },
														MyJSONData.TYPE_OWN);
									}
								}
							}

							// Each section of the response is optional and handled in turn below;
							// a missing key skips only its step, while an exception ends the rest
							// of the pass.
							String requestURL = executeURL + "&otp=" + otp;
							JSONObject newJSONObj = RestClient
									.connectJSON(requestURL);

							// The advertised app version is only stored here; nothing in this
							// class compares it.
							if (newJSONObj.has("android_version")) {
								MyJSONData
										.editMyData(
												ctxt,
												new String[] { "latest_version" },
												new String[] { newJSONObj
														.getString("android_version") },
												MyJSONData.TYPE_OWN);
							}

							if (newJSONObj.has("new_messages")) {
								JSONArray newJSONArray = newJSONObj
										.getJSONArray("new_messages");
								JSONArray finalJSONArray = new JSONArray();
								JSONObject tempObj;
								int i, newCount = newJSONArray.length();
								if (newCount > 0) {
									for (i = 0; i < newCount; i++) {
										tempObj = newJSONArray
												.getJSONObject(i);
										// Every new message is stored unread before being appended
										// to the saved list.
										tempObj.put("read", false);
										String imgNam = tempObj
												.getString("img").trim();
										// The image name serves both as the download path suffix
										// and as the private file name, so the stored message
										// refers to its image by that name; images are re-encoded
										// as PNG at full quality.
										if (!imgNam.equalsIgnoreCase("")) {
											String url = "http://www.dealer-app.example/cms/dealer/message_images/"
													+ imgNam;
											Bitmap bitmap = BitmapFactory
													.decodeStream(new URL(
															url).openConnection()
															.getInputStream());
											FileOutputStream fimOut;
											fimOut = ctxt
													.openFileOutput(imgNam,
															MODE_PRIVATE);
											bitmap
													.compress(
															Bitmap.CompressFormat.PNG,
															100, fimOut);
											fimOut.close();
										}
										finalJSONArray.put(tempObj);
									}
									// Messages are appended only after all their images download;
									// a failed download ends the pass before this line, so none of
									// that batch is saved.
									MessagesData.appendMessages(ctxt,
											finalJSONArray);

									// >>> NOTIFY THE USER <<<
									String textDisp = "You have "
											+ newCount
											+ " new Message"
											+ (newCount > 1 ? "s!" : "!");
									Notification noti = new Notification(
											R.drawable.messages, textDisp,
											System.currentTimeMillis());
									Intent iin = new Intent(ctxt,
											MainActivity.class);
									iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_NEW_MESSAGE_NOTIFICATION);
									// A random request code between 0 and 9999 keeps this
									// PendingIntent from matching an earlier one built from the
									// same intent, though two codes can still repeat.
									PendingIntent pendIntent = PendingIntent
											.getActivity(
													ctxt,
													new Random()
															.nextInt(10000),
													iin,
													Intent.FLAG_ACTIVITY_NEW_TASK);
									noti.setLatestEventInfo(
											getApplicationContext(),
											"City Motors",
											textDisp + " Click here to read more.",
											pendIntent);
									noti.sound = RingtoneManager
											.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									noti.number = newCount;
									noti.flags |= Notification.FLAG_AUTO_CANCEL;
									// Vibration pattern in milliseconds, alternating wait and
									// vibrate: start at once, two 300 ms pulses 150 ms apart, a
									// 750 ms pause, then two more such pulses.
									noti.vibrate = new long[] { 0, 300, 150,
											300, 750, 300, 150, 300 };
									// The fixed tag and id 1 make each batch replace the previous
									// new-message notification; number shows the size of the
									// latest batch only.
									notifyManager
											.notify("NewMessages", 1, noti);

									tracker.send(GATrackerMaps
											.getBackgroundNotifyEvent(
													"New Messages",
													newCount));
								}
							}

							if (newJSONObj.has("tooltips")) {
								JSONObject ttObj = newJSONObj
										.getJSONObject("tooltips");
								// The whole tips file is replaced by the received array, even when
								// that array is empty.
								JSONArray ttArr = ttObj.getJSONArray("arr");
								JSONObject finalJSONObj = new JSONObject();
								finalJSONObj.put("tooltips_list", ttArr);
								if (MyIO.writeStringToFile(ctxt,
										TooltipsListFragment.TIPS_FILE,
										finalJSONObj.toString())) {
									// The tooltips changeset is stored and the user notified only
									// for a non-empty array; an empty array leaves the old counter
									// in place.
									if (ttArr.length() > 0) {
										MyJSONData
												.editMyData(
														ctxt,
														new String[] { "changeset" },
														new String[] { ttObj
																.getString("changeset") },
														MyJSONData.TYPE_OWN);
										String textDisp = "City Motors has updated new tips for you and your car!";
										Notification noti = new Notification(
												R.drawable.burger_tooltips,
												textDisp,
												System.currentTimeMillis());
										Intent iin = new Intent(ctxt,
												MainActivity.class);
										iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_NEW_TOOLTIPS_NOTIFICATION);
										PendingIntent pendIntent = PendingIntent
												.getActivity(
														ctxt,
														new Random()
																.nextInt(10000),
														iin,
														Intent.FLAG_ACTIVITY_NEW_TASK);
										noti.setLatestEventInfo(
												getApplicationContext(),
												"City Motors",
												textDisp
														+ " Click here to read more.",
												pendIntent);
										noti.sound = RingtoneManager
												.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										noti.flags |= Notification.FLAG_AUTO_CANCEL;
										noti.vibrate = new long[] { 0, 300,
												150, 300, 750, 300, 150, 300 };
										notifyManager.notify("TooltipsUpdate",
												1, noti);

										tracker.send(GATrackerMaps
												.getBackgroundNotifyEvent(
														"Tooltips Updated",
														ttArr.length()));
									}
								}
							}

							if (newJSONObj.has("offers")) {
								// Starts with every image the current offers use; images still
								// needed are removed from this list below, and whatever remains is
								// deleted once the new list is saved.
								ArrayList<String> oldOfferImgs = new ArrayList<String>();
								Offers[] ofrs = OffersListFragment
										.getOffersData(ctxt);
								int i;
								for (i = 0; i < ofrs.length; i++) {
									if (!ofrs[i].getImage().trim()
											.equalsIgnoreCase("")) {
										// Prefilled so that images no longer
										// present in the offers get removed.
										oldOfferImgs.add(ofrs[i].getImage()
												.trim());
									}
								}

								JSONObject offersObj = newJSONObj
										.getJSONObject("offers");
								JSONArray offersArr = offersObj.getJSONArray("arr");

								for (i = 0; i < offersArr.length(); i++) {
									JSONObject offerObj = offersArr.getJSONObject(i);
									String imgNam = offerObj.getString("img");
									if (!imgNam.trim().equalsIgnoreCase("")) {
										// An image already on disk is reused without downloading.
										if (!ctxt.getFileStreamPath(imgNam)
												.exists()) {
											String url = "http://www.dealer-app.example/cms/dealer/offer_images/"
													+ imgNam;
											Bitmap bitmap = BitmapFactory
													.decodeStream(new URL(
															url).openConnection()
															.getInputStream());
											FileOutputStream fimOut;
											fimOut = ctxt
													.openFileOutput(imgNam,
															MODE_PRIVATE);
											bitmap
													.compress(
															Bitmap.CompressFormat.PNG,
															100, fimOut);
											fimOut.close();
										} else {
											// Already have the image from
											// before.
											oldOfferImgs.remove(imgNam);
										}
									}
								}

								JSONObject finalJSONObj = new JSONObject();
								finalJSONObj.put("offers_list", offersArr);
								// Old images are deleted and the offers changeset stored only
								// after the new list is written, so a failed write keeps the old
								// list and its images. Unlike tooltips, the changeset is stored
								// even for an empty array.
								if (MyIO.writeStringToFile(ctxt,
										OffersListFragment.OFFERS_FILE,
										finalJSONObj.toString())) {
									for (String t : oldOfferImgs) {
										ctxt.deleteFile(t);
									}
									MyJSONData
											.editMyData(
													ctxt,
													new String[] { "offers_changeset" },
													new String[] { offersObj
															.getString("changeset") },
													MyJSONData.TYPE_OWN);
									if (offersArr.length() > 0) {
										String textDisp = "City Motors has new Offers for you and your friends!";
										Notification noti = new Notification(
												R.drawable.offers, textDisp,
												System.currentTimeMillis());
										Intent iin = new Intent(ctxt,
												MainActivity.class);
										iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_NEW_OFFERS_NOTIFICATION);
										PendingIntent pendIntent = PendingIntent
												.getActivity(
														ctxt,
														new Random()
																.nextInt(10000),
														iin,
														Intent.FLAG_ACTIVITY_NEW_TASK);
										noti.setLatestEventInfo(
												getApplicationContext(),
												"City Motors",
												textDisp
														+ " Click here to read more.",
												pendIntent);
										noti.sound = RingtoneManager
												.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										noti.flags |= Notification.FLAG_AUTO_CANCEL;
										noti.vibrate = new long[] { 0, 300,
												150, 300, 750, 300, 150, 300 };
										notifyManager.notify("NewOffers", 1,
												noti);

										tracker.send(GATrackerMaps
												.getBackgroundNotifyEvent(
														"Offers Updated",
														offersArr.length()));
									}
								}
							}
							
							//PERFORMING UPLINKING OF Chat Messages
							sendQueuedChatMessages();
							
							if(newJSONObj.has("chat"))
							{
								JSONObject chatObj = newJSONObj.getJSONObject("chat");
								if(chatObj.has("chat_data"))
								{
									JSONArray chatArray = chatObj.getJSONArray("chat_data");
									if(chatArray.length() > 0)
									{
										//Insert Into Database
										JSONObject chatMsgObj;
										// Counts received messages per sender: msgSender -2 lands
										// in slot 0 and -1 in slot 1, the slots the branches below
										// treat as advisor and CEO.
										int senderMsgCount[] = new int[]{0,0};
										for(int t = 0; t < chatArray.length(); t++)
										{
											chatMsgObj = chatArray.getJSONObject(t);
											
											ContentValues cv = new ContentValues();
											// Rows from the server are stored as delivered
											// (delivery_flag 1), unread and addressed to the local
											// user, keeping the server's own id and time.
											cv.put("server_msg_id", chatMsgObj.getInt("msgId"));
											cv.put("message", chatMsgObj.getString("msg"));
											cv.put("sender", chatMsgObj.getInt("msgSender"));
											cv.put("receiver", DatabaseHelper.USER_ID);
											cv.put("read_flag", 0);
											cv.put("type", 0);
											cv.put("delivery_flag", 1);
											cv.put("timestamp", DatabaseHelper.getServerTimeString(chatMsgObj.getString("msgTime")));
											dbHelper.insertServerMessages(cv);
											
											senderMsgCount[chatMsgObj.getInt("msgSender") + 2] ++;
										}
										// While the observer role is negative, listeners of the
										// chat-update action are told to refresh and no
										// notification is shown.
										if(CHAT_ROLE_OBSERVER < 0)
										{
											LocalBroadcastManager.getInstance(ctxt).sendBroadcast(new Intent(INTENT_FILTER_CHAT_UPDATE_ACTION));
										}
										else
										{
											String textDisp = "", notificationIdentifier = "";
											Notification noti = new Notification();
								            Intent iin = new Intent(ctxt, MainActivity.class);
											// Advisor messages take priority: if both senders
											// appear in one batch, only the advisor notification
											// is shown.
											if(senderMsgCount[0] > 0)//Advisors Sent
											{
												textDisp = "New live quote response from City Motors Service Advisor!"; 
												noti = new Notification(R.drawable.service_quote, textDisp, System.currentTimeMillis());
								            	iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_NEW_ADVISOR_CHAT_NOTIFICATION);
								            	notificationIdentifier = "NewChatByAdvisor";
											}
											else if(senderMsgCount[1] > 0)//CEO Sent
											{
												textDisp = "City Motors CEO has replied to your feedback!";
												noti = new Notification(R.drawable.you, textDisp, System.currentTimeMillis());
								            	iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_NEW_CEO_CHAT_NOTIFICATION);
								            	notificationIdentifier = "NewChatByCEO";
											}
								            
								            PendingIntent pendIntent = PendingIntent.getActivity(ctxt, new Random().nextInt(10000), iin, Intent.FLAG_ACTIVITY_NEW_TASK);
								            noti.setLatestEventInfo(getApplicationContext(), "City Motors", textDisp + " Click here to read more.", pendIntent);
								            noti.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								            noti.flags |= Notification.FLAG_AUTO_CANCEL;
								            noti.vibrate = new long[] {0, 300, 150, 300, 750, 300, 150, 300};
								            notifyManager.notify(notificationIdentifier, 1, noti);
										}
									}
								}
							}
							
							// Documents are handled only once car data exists, since the stored
							// document names are kept in the car data.
							if (newJSONObj.has("documents")
									&& MyJSONData.dataFileExists(ctxt, MyJSONData.TYPE_CAR)) {
								MyJSONData tCar = new MyJSONData(ctxt, MyJSONData.TYPE_CAR);
								JSONObject docsObj = newJSONObj
										.getJSONObject("documents");
								int len1 = 0;
								// One buffer serves both document downloads; each read copies up
								// to 1024 bytes into the output file.
								byte[] buffer = new byte[1024];
								if (docsObj.has("insurance")) {
									if (!docsObj.getString("insurance")
											.equalsIgnoreCase("")) {
										// Insurance Not Blank.
										String insuranceCouponRemoteName = docsObj
												.getString("insurance");
										String insuranceCouponLocalName = tCar
												.fetchData("insurance_document_name");
										// A download runs only when the server names a document
										// different from the stored one, so an unchanged name
										// costs no traffic.
										if (!insuranceCouponLocalName
												.equalsIgnoreCase(insuranceCouponRemoteName)) {
											// fileInDir rejects a name that would resolve outside
											// the documents directory, ending the pass with an
											// IOException before anything is written.
											File f = fileInDir(
													MyCarDocumentsFragment
															.getFilesDir(),
													insuranceCouponRemoteName
															+ ".pdf");
											FileOutputStream fOut = new FileOutputStream(
													f);
											URL u = new URL(
													"http://www.dealer-app.example/cms/dealer/documents/"
															+ insuranceCouponRemoteName
															+ ".pdf");
											HttpURLConnection c = (HttpURLConnection) u
													.openConnection();
											c.setRequestMethod("GET");
											c.setDoOutput(true);
											c.connect();
											InputStream in = c.getInputStream();
											while ((len1 = in.read(buffer)) > 0) {
												fOut.write(buffer, 0, len1);
											}
											fOut.close();
											in.close();
											// The insurance thumbnail is fetched separately and
											// saved in the thumbnails directory as JPEG at quality
											// 70.
											String url = "http://www.dealer-app.example/cms/dealer/documents/Thumbs/"
													+ insuranceCouponRemoteName
													+ ".jpg";
											Bitmap bitmap = BitmapFactory
													.decodeStream(new URL(
															url).openConnection()
															.getInputStream());
											File f1 = fileInDir(
													MyCarDocumentsFragment
															.getFileThumbsDir(),
													insuranceCouponRemoteName
															+ ".jpg");
											FileOutputStream fimOut = new FileOutputStream(
													f1);
											bitmap.compress(
													Bitmap.CompressFormat.JPEG,
													70, fimOut);
											fimOut.close();
											// The old copy is removed only after both new files
											// are saved; an empty local name means there was no
											// earlier document to remove.
											if (!insuranceCouponLocalName
													.equalsIgnoreCase("")) {
												// Insurance Download Successful,
												// Delete old copy.
												(new File(
														MyCarDocumentsFragment
																.getFilesDir(),
														insuranceCouponLocalName
																+ ".pdf")).delete();
												ctxt.deleteFile(insuranceCouponLocalName
														+ ".jpg");
											}
											// The new name is stored last, so a failure above
											// leaves the old name in place and the next pass
											// retries the download.
											MyJSONData
													.editMyData(
															ctxt,
															new String[] { "insurance_document_name" },
															new String[] { insuranceCouponRemoteName },
															MyJSONData.TYPE_CAR);
										}
									}
								}
								if (docsObj.has("puc")) {
									if (!docsObj.getString("puc")
											.equalsIgnoreCase("")) {
										// Puc Not Blank.
										String pucCertificateRemoteName = docsObj
												.getString("puc");
										String pucCertificateLocalName = tCar
												.fetchData("puc_document_name");
										if (!pucCertificateLocalName
												.equalsIgnoreCase(pucCertificateRemoteName)) {
											File f = fileInDir(
													MyCarDocumentsFragment
															.getFilesDir(),
													pucCertificateRemoteName
															+ ".pdf");
											FileOutputStream fOut = new FileOutputStream(
													f);
											URL u = new URL(
													"http://www.dealer-app.example/cms/dealer/documents/"
															+ pucCertificateRemoteName
															+ ".pdf");
											HttpURLConnection c = (HttpURLConnection) u
													.openConnection();
											c.setRequestMethod("GET");
											c.setDoOutput(true);
											c.connect();
											InputStream in = c.getInputStream();
											while ((len1 = in.read(buffer)) > 0) {
												fOut.write(buffer, 0, len1);
											}
											fOut.close();
											in.close();
											String url = "http://www.dealer-app.example/cms/dealer/documents/Thumbs/"
													+ pucCertificateRemoteName
													+ ".jpg";
											Bitmap bitmap = BitmapFactory
													.decodeStream(new URL(
															url).openConnection()
															.getInputStream());
											// Unlike the insurance thumbnail, this one is saved
											// among the app's private files at full quality; the
											// cleanup step below keeps it by this name.
											FileOutputStream fimOut = ctxt
													.openFileOutput(
															pucCertificateRemoteName
																	+ ".jpg",
															MODE_PRIVATE);
											bitmap.compress(
													Bitmap.CompressFormat.JPEG,
													100, fimOut);
											fimOut.close();
											if (!pucCertificateLocalName
													.equalsIgnoreCase("")) {
												// PUC Download Successful,
												// Delete old copy.
												(new File(
														MyCarDocumentsFragment
																.getFilesDir(),
														pucCertificateLocalName
																+ ".pdf")).delete();
												ctxt.deleteFile(pucCertificateLocalName
														+ ".jpg");
											}
											MyJSONData
													.editMyData(
															ctxt,
															new String[] { "puc_document_name" },
															new String[] { pucCertificateRemoteName },
															MyJSONData.TYPE_CAR);
										}
									}
								}
							}

							// One-time cleanup: it runs while unused_image_cleanup is empty and
							// sets it to "done" at the end, so a failure midway lets it run again
							// on the next pass.
							if (ownData.fetchData("unused_image_cleanup")
									.trim().equalsIgnoreCase("")) {
								ArrayList<String> inUseImgNams = new ArrayList<String>();

								Messages[] msgs = MessagesData
										.getMessagesFromFile(ctxt);
								int i;
								for (i = 0; i < msgs.length; i++) {
									if (!msgs[i].getImage().trim()
											.equalsIgnoreCase("")) {
										inUseImgNams.add(msgs[i].getImage()
												.trim());
									}
								}
								Offers[] ofrs = OffersListFragment
										.getOffersData(ctxt);
								for (i = 0; i < ofrs.length; i++) {
									if (!ofrs[i].getImage().trim()
											.equalsIgnoreCase("")) {
										inUseImgNams.add(ofrs[i].getImage()
												.trim());
									}
								}
								// The PUC thumbnail is kept among these files too.
								inUseImgNams.add(new MyJSONData(ctxt, MyJSONData.TYPE_CAR).fetchData("puc_document_name") + ".jpg");
								int deletedCount = 0;
								long keptBytes = 0, deletedBytes = 0;
								// Every private file whose name doesn't end in txt and isn't named
								// by a message, an offer or the PUC thumbnail is deleted; files
								// ending in txt always stay.
								ArrayList<String> files = new ArrayList<String>(
										Arrays.asList(ctxt.fileList()));
								for (String chkFile : files) {
									if (!chkFile.substring(
											chkFile.length() - 3,
											chkFile.length()).equalsIgnoreCase(
											"txt")) {
										if (!inUseImgNams.contains(chkFile)) {
											ctxt.deleteFile(chkFile);
											deletedCount++;
											deletedBytes = deletedBytes
													+ ctxt
															.getFileStreamPath(
																	chkFile)
															.length();
										} else {
											keptBytes = keptBytes
													+ ctxt
															.getFileStreamPath(
																	chkFile)
															.length();
										}
									}

								}
								MyJSONData.editMyData(ctxt,
										new String[] { "unused_image_cleanup" },
										new String[] { "done" }, MyJSONData.TYPE_OWN);
							}
						} catch (FileNotFoundException e2) {
						} catch (JSONException e) {
						} catch (IOException e) {
						} catch (NullPointerException e) {
						} catch (ParseException e1) {
						}
					}
				}
				// Sleeping is bracketed by threadIsSleeping so onStartCommand knows when an
				// interrupt will only cut the sleep short.
				try {
					threadIsSleeping = true;
					Thread.sleep(DELAY);
					threadIsSleeping = false;
				} catch (InterruptedException e) {
					// Keeps running only when interrupted from onStartCommand
					usrvs.runFlag = internalInterrupt;
					// Reset so that a later interrupt from onDestroy is read as a shutdown.
					internalInterrupt = false;
					threadIsSleeping = false;
				}
			}
		}
	}

	/**
	 * Fetches the car record for the phone in mobile with the password in otp, both set by the
	 * worker loop just before. An error response with error_code 2 and no car file stores
	 * DATA_NOT_FOUND, which stops the loop from calling this on every pass; other codes are only
	 * tracked. A record with owner is merged into existing car data, or, when none exists, saved
	 * as new car data, announced and posted back to the server. Parse and JSON failures end the
	 * method quietly.
	 */
	private void checkAPImyCarUpdate() {
		try {
			String mycarURL = "https://www.dealer-app.example/cms/dealer/app_buffer.php?phone="
					+ mobile;
			JSONObject myCarResult = RestClient.connectJSON(mycarURL
					+ "&otp="
					+ this.otp);
			// A response that has error but not "true" is ignored entirely, even if it also
			// carries owner.
			if (myCarResult.has("error")) {
				if (myCarResult.getString("error").equalsIgnoreCase("true")) {
					// API reported an error.
					if (myCarResult.getInt("error_code") == 2
							&& !MyJSONData.dataFileExists(ctxt, MyJSONData.TYPE_CAR)) {
						MyJSONData.editMyData(ctxt,
								new String[] { "error" },
								new String[] { "DATA_NOT_FOUND" }, MyJSONData.TYPE_OWN);
						tracker.send(GATrackerMaps
								.getBackgroundAPIEvent("Error Code: "
										+ myCarResult.getInt("error_code")));
					} else if (myCarResult.getInt("error_code") != 2) {
						tracker.send(GATrackerMaps
								.getBackgroundAPIEvent("Error Code: "
										+ myCarResult.getInt("error_code")));
					}
				}
			} else if (myCarResult.has("owner")) {
				if (MyJSONData.dataFileExists(ctxt, MyJSONData.TYPE_CAR)) {
					MyJSONData localMyCar = new MyJSONData(ctxt, MyJSONData.TYPE_CAR);
					// Entry Exists, Check for Last Tested Datas and update.
					String nxtServiceDerived = localMyCar
							.fetchData("next_service_date");
					String nxtServiceReceived = myCarResult.getString(
							"next_service_date").trim();
					// For both dates the later one wins: an empty stored date takes the received
					// value, and an empty received date keeps the stored one; for a stored 10th
					// and a received 20th of the same month, the 20th is kept.
					if (nxtServiceDerived.equalsIgnoreCase("")) {
						nxtServiceDerived = nxtServiceReceived;
					} else {
						if (!nxtServiceReceived.equalsIgnoreCase("")) {
							Date currServDate = sdf.parse(nxtServiceDerived);
							Date newServDate = sdf.parse(nxtServiceReceived);
							if (newServDate.after(currServDate))
								nxtServiceDerived = nxtServiceReceived;
						}
					}
					String insuranceDerived = localMyCar
							.fetchData("insurance_expiry");
					String insuranceReceived = myCarResult.getString(
							"insurance_expiry").trim();
					if (insuranceDerived.equalsIgnoreCase("")) {
						insuranceDerived = insuranceReceived;
					} else {
						if (!insuranceReceived.equalsIgnoreCase("")) {
							Date currInsuExp = sdf.parse(insuranceDerived);
							Date newInsuExp = sdf.parse(insuranceReceived);
							if (newInsuExp.after(currInsuExp))
								insuranceDerived = insuranceReceived;
						}
					}
					String[] nm = { "owner", "model", "chassis_num", "reg_num",
							"next_service_date", "insurance_expiry" };
					String[] vals = null;
					// Once data_verified is "true", the stored owner, model, chassis and
					// registration values are kept and only empty ones are filled from the server;
					// otherwise the server's values overwrite them.
					if (localMyCar.fetchData("data_verified")
							.equalsIgnoreCase("true")) {
						String ownerDerived = localMyCar.fetchData("owner");
						if (ownerDerived.equalsIgnoreCase("")) {
							ownerDerived = myCarResult.getString("owner");
						}
						String modelDerived = localMyCar.fetchData("model");
						if (modelDerived.equalsIgnoreCase("")) {
							modelDerived = myCarResult.getString("model");
						}
						String chassisDerived = localMyCar
								.fetchData("chassis_num");
						if (chassisDerived.equalsIgnoreCase("")) {
							chassisDerived = myCarResult
									.getString("chassis_num");
						}
						String regDerived = localMyCar.fetchData("reg_num");
						if (regDerived.equalsIgnoreCase("")) {
							regDerived = myCarResult.getString("reg_num");
						}

						vals = new String[] { ownerDerived, modelDerived,
								chassisDerived, regDerived, nxtServiceDerived,
								insuranceDerived };
					} else {
						vals = new String[] { myCarResult.getString("owner"),
								myCarResult.getString("model"),
								myCarResult.getString("chassis_num"),
								myCarResult.getString("reg_num"),
								nxtServiceDerived, insuranceDerived };
					}
					MyJSONData.editMyData(ctxt, nm, vals, MyJSONData.TYPE_CAR);
					// The service history is replaced as a whole by the server's array.
					MyJSONData.editMyData(ctxt, "service_history", myCarResult
							.getJSONArray("service_history"), MyJSONData.TYPE_CAR);
					tracker.send(GATrackerMaps
							.getBackgroundAPIEvent("Car Data Update"));
				} else {
					// No Data About that Particular Car Exists, Create one.
					if (MyJSONData.createMyData(ctxt,
							myCarResult.toString(), MyJSONData.TYPE_CAR)) {
						this.tracker.send(
								GATrackerMaps.getBackgroundAPIEvent(
										"Car Data Found"));
						// First receive, so car reminders are not checked in
						// this session.
						this.firstReceive = true;
						String textDisp = "Your car data found and updated!";
						Notification noti = new Notification(R.drawable.mycar,
								textDisp, System.currentTimeMillis());
						Intent iin = new Intent(ctxt, MainActivity.class);
						iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_MYCAR_RECEIVE_NOTIFICATION);
						PendingIntent pendIntent = PendingIntent.getActivity(
								ctxt, new Random().nextInt(10000), iin,
								Intent.FLAG_ACTIVITY_NEW_TASK);
						noti.setLatestEventInfo(getApplicationContext(),
								"City Motors", textDisp
								+ " Click here to view car details.",
								pendIntent);
						noti.sound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						noti.flags |= Notification.FLAG_AUTO_CANCEL;
						noti.vibrate = new long[] { 0, 300, 150, 300, 750, 300, 150, 300 };
						notifyManager.notify("MyCarData", 1, noti);

						// The record is posted back with the phone added, as a form field named
						// json; an encoding failure skips only this post.
						myCarResult.put("phone", mobile);
						String jsonStrWithPhone = myCarResult.toString();

						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("json",
								jsonStrWithPhone));
						try {
							RestClient
									.connectJSONbyPost(
											"http://www.dealer-app.example/cms/dealer/first-record.php",
											new UrlEncodedFormEntity(
													nameValuePairs));
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
			}
		} catch (ParseException e1) {
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns dir/name after checking that its canonical path lies inside dir's canonical path,
	 * and throws IOException otherwise. A separator is appended before the prefix test so that a
	 * base /a/b doesn't accept /a/bc/x, and a name such as ../x.pdf resolves outside and is
	 * rejected. A null dir is measured against the current working directory.
	 */
	private static File fileInDir(File dir, String name) throws IOException {
		File base = dir != null ? dir : new File("");
		File f = new File(dir, name);
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}

	/**
	 * Reports a connection only when there is an active network and it is connected; no active
	 * network counts as offline.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
		return activeNetworkInfo == null ? false : activeNetworkInfo
				.isConnected();
	}

	/**
	 * Writes one reminder message, notification and tracking event for each of service, insurance
	 * and PUC whose date is near or past and not yet reminded about. The last reminded date is
	 * kept under alarm_service, alarm_insurance or alarm_puc, so a given due date raises at most
	 * one reminder. Reminder ids count down from the stored last_reminder_message_id, and the
	 * final value is saved at the end. A date sdf can't parse throws to the caller and skips the
	 * later checks.
	 */
	private void reminderCheck(Calendar today, MyJSONData dataOwn)
			throws ParseException {
		MyJSONData carNow = new MyJSONData(ctxt, MyJSONData.TYPE_CAR);
		Calendar nxtServDate, insuExpDate, pucExpDate;
		int days, idx;
		String idxStr = dataOwn.fetchData("last_reminder_message_id");
		if (idxStr.equalsIgnoreCase("")) {
			// With nothing stored, the first reminder ever gets id -11, the next -12, and so on.
			idx = -10;
		} else {
			idx = Integer.parseInt(idxStr);
		}

		// message scheduling.

		// service
		String nxtServDateStr = carNow.fetchData("next_service_date");
		if (!nxtServDateStr.equalsIgnoreCase("")) {
			// proceed if date is provided.
			nxtServDate = Calendar.getInstance();
			nxtServDate.setTime(sdf.parse(nxtServDateStr));
			long diff = nxtServDate.getTimeInMillis() - today.getTimeInMillis();
			// diff divided by 86400000 is long division, so partial days are cut toward zero
			// before rounding. today carries the current time: with the service at midnight seven
			// days ahead and the clock at 14:00, diff is 6 days and 10 hours, days is 6 and the
			// reminder fires; past dates give negative days and always qualify.
			days = Math.round(diff / (1000 * 60 * 60 * 24));
			if (!dataOwn.fetchData("alarm_service").equalsIgnoreCase(
					nxtServDateStr)  && days < 7) { // last alarm date differs from next service.
				// Write this alert:
				idx--;
				// diff is measured from the current time, so a service due today already reads as
				// "was".
				String textDisp = "Your Car service " + (diff > 0 ? "is" : "was") + " due on "
						+ nxtServDateStr + ".";
				JSONObject remMsgObj = new JSONObject();
				JSONArray remMsgArr = new JSONArray();

				try {
					remMsgObj
							.put("id", idx)
							.put("subject", textDisp)
							.put("text",
									("Dear Customer,\n\n"
											+ textDisp
											+ "\n\n"
											+ "Please call our Hotline number below to set up an appointment at the earliest."))
							.put("date", sdf2.format(today.getTime()))
							.put("read", false).put("cfa_type", CallForAction.TYPE_CALL)
							.put("cfa_details", "09000000001");

					remMsgArr.put(remMsgObj);

					MessagesData.appendMessages(ctxt, remMsgArr);
					MyJSONData.editMyData(ctxt,
							new String[] { "alarm_service" },
							new String[] { nxtServDateStr }, MyJSONData.TYPE_OWN);
					tracker.send(GATrackerMaps
							.getBackgroundReminderEvent("Service Due"));

					// >>> NOTIFY THE USER <<<
					Notification noti = new Notification(R.drawable.services,
							textDisp, System.currentTimeMillis());
					Intent iin = new Intent(ctxt, MainActivity.class);
					iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_SERVICE_REMINDER_NOTIFICATION);
					PendingIntent pendIntent = PendingIntent.getActivity(ctxt,
							new Random().nextInt(10000), iin,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					noti.setLatestEventInfo(getApplicationContext(),
							"City Motors",
							textDisp + "  Call " + "City Motors"
									+ " today and book your service!",
							pendIntent);
					noti.sound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					noti.flags |= Notification.FLAG_AUTO_CANCEL;
					noti.vibrate = new long[] { 0, 300, 150, 300, 750, 300, 150, 300 };
					notifyManager.notify("ServiceDue", 1, noti);

				} catch (JSONException e1) {
				}

			}
		}

		// insurance
		String insuExpDateStr = carNow.fetchData("insurance_expiry");
		if (!insuExpDateStr.equalsIgnoreCase("")) {
			// Proceed if date is provided:
			insuExpDate = Calendar.getInstance();
			insuExpDate.setTime(sdf.parse(insuExpDateStr));
			long diff = insuExpDate.getTimeInMillis()
					- today.getTimeInMillis();
			// Insurance uses a tighter window of under 6 days; for an expiry today diff is a few
			// hours negative, days truncates to 0, and the text says about to expire.
			days = Math.round(diff / (1000 * 60 * 60 * 24));
			if (!dataOwn.fetchData("alarm_insurance")
					.equalsIgnoreCase(insuExpDateStr)  && days < 6) { // last alarm date differs from next insurance expiry.
				// Write this alert:
				idx--;
				String textDisp = "Your Car Insurance "
						+ (days >= 0 ? "is about to expire" : "has expired") + " on "
						+ insuExpDateStr + ".";
				JSONObject remMsgObj = new JSONObject();
				JSONArray remMsgArr = new JSONArray();

				try {
					remMsgObj
							.put("id", idx)
							.put("subject", textDisp)
							.put("text",
									("Dear Customer,\n\n"
											+ textDisp
											+ "\n\n"
											+ "Please call our Hotline number below to renew your Insurance at the earliest."))
							.put("date", sdf2.format(today.getTime()))
							.put("read", false).put("cfa_type", CallForAction.TYPE_CALL)
							.put("cfa_details", "09000000002");

					remMsgArr.put(remMsgObj);

					MessagesData.appendMessages(ctxt, remMsgArr);
					MyJSONData.editMyData(ctxt,
							new String[] { "alarm_insurance" },
							new String[] { insuExpDateStr }, MyJSONData.TYPE_OWN);
					tracker.send(GATrackerMaps
							.getBackgroundReminderEvent("Insurance Expiry"));

					// >>> NOTIFY THE USER <<<
					Notification noti = new Notification(R.drawable.mycar,
							textDisp, System.currentTimeMillis());
					Intent iin = new Intent(ctxt, MainActivity.class);
					iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_INSURANCE_REMINDER_NOTIFICATION);
					PendingIntent pendIntent = PendingIntent.getActivity(ctxt,
							new Random().nextInt(10000), iin,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					noti.setLatestEventInfo(getApplicationContext(),
							"City Motors",
							textDisp + "  Call " + "City Motors"
									+ " today and renew your car insurance!",
							pendIntent);
					noti.sound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					noti.flags |= Notification.FLAG_AUTO_CANCEL;
					noti.vibrate = new long[] { 0, 300, 150, 300, 750, 300, 150, 300 };
					notifyManager.notify("InsuranceDue", 1, noti);

				} catch (JSONException e1) {
				}

			}
		}
		// puc

		String pucExpDateStr = carNow.fetchData("puc_expiry");
		if (!pucExpDateStr.equalsIgnoreCase("")) {
			// Proceed if date is provided:
			pucExpDate = Calendar.getInstance();
			pucExpDate.setTime(sdf.parse(pucExpDateStr));
			long diff = pucExpDate.getTimeInMillis() - today.getTimeInMillis();
			// PUC uses the same under-7-day window as service.
			days = Math.round(diff / (1000 * 60 * 60 * 24));
			if (!dataOwn.fetchData("alarm_puc")
					.equalsIgnoreCase(pucExpDateStr)  && days < 7) { // last alarm date differs from next puc expiry.
				// Write this alert:
				idx--;
				String textDisp = "Your Car PUC Certificate "
						+ (days >= 0 ? "is about to expire" : "has expired") + " on " + pucExpDateStr
						+ ".";
				JSONObject remMsgObj = new JSONObject();
				JSONArray remMsgArr = new JSONArray();

				try {
					remMsgObj
							.put("id", idx)
							.put("subject", textDisp)
							.put("text",
									("Dear Customer,\n\n"
											+ textDisp
											+ "\n\n"
											+ "Please renew your Pollution Under Control (PUC) Certificate at the earliest."))
							.put("date", sdf2.format(today.getTime()))
							.put("read", false);
					if (!"09000000003".equalsIgnoreCase("")) {
						remMsgObj.put("cfa_type", CallForAction.TYPE_CALL).put("cfa_details",
								"09000000003");
					} else {
						remMsgObj.put("cfa_type", 0);
					}
					remMsgArr.put(remMsgObj);

					MessagesData.appendMessages(ctxt, remMsgArr);
					MyJSONData.editMyData(ctxt,
							new String[] { "alarm_puc" },
							new String[] { pucExpDateStr }, MyJSONData.TYPE_OWN);
					tracker.send(GATrackerMaps
							.getBackgroundReminderEvent("PUC Expiry"));

					// >>> NOTIFY THE USER <<<
					Notification noti = new Notification(R.drawable.mycar,
							textDisp, System.currentTimeMillis());
					Intent iin = new Intent(ctxt, MainActivity.class);
					iin.putExtra(MainActivity.EXTRA_NOTIFICATION_TYPE_KEY, MainActivity.EXTRA_PUC_REMINDER_NOTIFICATION);
					PendingIntent pendIntent = PendingIntent.getActivity(ctxt,
							new Random().nextInt(10000), iin,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					noti.setLatestEventInfo(getApplicationContext(),
							"City Motors",
							textDisp + "  Call " + "City Motors"
									+ " today to renew your car PUC Certificate!",
							pendIntent);
					noti.sound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					noti.flags |= Notification.FLAG_AUTO_CANCEL;
					noti.vibrate = new long[] { 0, 300, 150, 300, 750, 300, 150, 300 };
					notifyManager.notify("PUCDue", 1, noti);

				} catch (JSONException e1) {
				}
			}
		}

		// Saved even when no reminder fired, so an empty stored id becomes -10 after the first
		// run.
		MyJSONData.editMyData(ctxt,
				new String[] { "last_reminder_message_id" },
				new String[] { idx + "" }, MyJSONData.TYPE_OWN);
	}
	
	/**
	 * Uploads each row from selectForSending as a multipart post and tracks its state in
	 * delivery_flag: 0 while sending, 1 once the server returns success with its insert id, -1
	 * when it returns error. The row updated from the reply is the one named by the echoed reqId.
	 * A JSON failure leaves the row at 0 with sending_started_at set. Listeners are told to
	 * refresh whenever any row was attempted.
	 */
	private void sendQueuedChatMessages()
	{
		ArrayList<ChatMessages> cMsgs = dbHelper.selectForSending();
		String chatURL = "http://www.dealer-app.example/cms/dealer/chat/insert.php";
		for(ChatMessages msg: cMsgs)
		{
			try {
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("reqId", new StringBody("" + msg.getUid()));
				// mobile holds the URL-encoded phone set by the worker loop, sent as-is.
				mpEntity.addPart("sender", new StringBody(mobile));
				mpEntity.addPart("msgType", new StringBody(""+msg.getMessageType()));
				mpEntity.addPart("receiver", new StringBody(""+msg.getReceiverId()));
				// Type 0 sends the text itself; any other type treats message as a file name in
				// the album directory and uploads that file as a JPEG.
				if(msg.getMessageType() == 0)
				{
					mpEntity.addPart("message", new StringBody(msg.getMessage()));
				}
				else 
				{
					File f = new File(ChatAdvisorFragment.getAlbumDir(), msg.getMessage());
					ContentBody cImage = new FileBody(f, "image/jpeg");
					mpEntity.addPart("img", cImage);
				}
				ContentValues cv = new ContentValues();
				cv.put("delivery_flag", 0);
				cv.put("sending_started_at", DatabaseHelper.getCurrentServerTime());
				// Marking the row before the post records the attempt even when the post fails.
				dbHelper.update(msg.getUid(), cv);
				
				try
				{
					JSONObject resultObj = RestClient.connectJSONbyPost(chatURL, mpEntity);
		        	
		            if(resultObj.has("error"))
		            {
		            	int reqId = resultObj.getInt("reqId");
		            	ContentValues cv1 = new ContentValues();
						cv1.put("delivery_flag", -1);
						dbHelper.update(reqId, cv1);
		            }
		            else if(resultObj.has("success"))
		            {		            	
		            	if(resultObj.getBoolean("success"))
		            	{
		            		//Server Marked Success.
		            		int reqId = resultObj.getInt("reqId");
		            		int insertId = resultObj.getInt("msgInsertId");
		            		ContentValues cv1 = new ContentValues();
		            		cv1.put("server_msg_id", insertId);
							cv1.put("delivery_flag", 1);
							cv1.put("timestamp", DatabaseHelper.getCurrentTime());
							dbHelper.update(reqId, cv1);
		            	}
		            	
		            }
		            else if(resultObj.has("response"))
		            {
		            	
		            }
				}
		        catch(JSONException e)
		        {
		        	
		        }
			} 
			catch (UnsupportedEncodingException e) 
			{
		        
			}
		}
		if(cMsgs.size() > 0)
		{
			LocalBroadcastManager.getInstance(ctxt).sendBroadcast(new Intent(INTENT_FILTER_CHAT_UPDATE_ACTION));
		}
	}
	
	/**
	 * Static, so it applies to every service instance; a negative roleId routes incoming chat to
	 * the broadcast instead of a notification.
	 */
	public static void setChatRoleObserver(int roleId)
	{
		CHAT_ROLE_OBSERVER = roleId;
	}
	
	/**
	 * Restores the default 0, under which incoming chat shows a notification again.
	 */
	public static void unsetChatRoleObserver()
	{
		CHAT_ROLE_OBSERVER = 0;
	}

}
