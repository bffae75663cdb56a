/*
 * Builds the parameter maps for Google Analytics screen-view and event hits. Private string
 * constants feed two builders: getView makes an app-view map, and the getEvent overloads make
 * event maps, both setting the screen name under the &cd key. Fixed hits are built once at class
 * initialization and kept in public static final maps. The public get...Event methods build a new
 * map on each call for labels known only at runtime. Static fields initialize in textual order, so
 * a field initializer may only read constants and maps declared above it.
 */
package com.valtevex.appcore;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Single Place Definitions for GA labels.
 * Also contains common parameters used for screen view and events.
 * */
@SuppressWarnings("deprecation")
public class GATrackerMaps {
	
	/************************************************************
	 *  SCREEN VIEW LABELS
	 ************************************************************/
	//------------------------- 'MyCar' Screen Views --------------------------------------
	private static final String SCREEN_MYCAR = "My-Car";
	/**
	 * Screen names are slash-separated paths under a section root, so SCREEN_MYCAR_REPORT reports
	 * as My-Car/Report. The same strings are reused as the &cd value on the event hits below, so
	 * renaming one changes both the view and every event tied to that screen.
	 */
	private static final String SCREEN_MYCAR_REPORT = "My-Car/Report";
	private static final String SCREEN_MYCAR_SEARCHING = "My-Car/Searching";
	private static final String SCREEN_MYCAR_DOCS_INSURANCE = "My-Car/Documents/Insurance";
	private static final String SCREEN_MYCAR_DOCS_PUC = "My-Car/Documents/PUC";
	private static final String SCREEN_MYCAR_SERVICE_HISTORY = "My-Car/Service-History";
	
	//------------------------- 'Messages' Screen Views --------------------------------------
	private static final String SCREEN_INBOX = "Messages";
	private static final String SCREEN_INBOX_DETAIL = "Messages/Detail";
	private static final String SCREEN_CEO_CHAT = "Messages/CEO-Chat";
	private static final String SCREEN_LIVE_QUOTE = "Messages/Live-Quote";
	private static final String SCREEN_MESSAGES_HOME = "Messages/Home";
	
	//------------------------- 'Service' Screen Views --------------------------------------
	private static final String SCREEN_SERVICE = "Service";	
	private static final String SCREEN_HOTLINES = "Hotlines";
	
	//------------------------- 'Accident' Screen Views --------------------------------------
	private static final String SCREEN_ACCIDENT_HOME = "Accident/Home";
	/**
	 * Each numbered critical screen is its own screen name. Only CRITICAL1 and CRITICAL2 have
	 * fixed events defined further down.
	 */
	private static final String SCREEN_ACCIDENT_CRITICAL1 = "Accident/Critical/1";
	private static final String SCREEN_ACCIDENT_CRITICAL2 = "Accident/Critical/2";
	private static final String SCREEN_ACCIDENT_CRITICAL3 = "Accident/Critical/3";
	private static final String SCREEN_ACCIDENT_NONCRITICAL = "Accident/Non-Critical";
	
	//------------------------- 'Offers/Tooltips' Screen Views --------------------------------------
	private static final String SCREEN_OFFERS = "Offers";
	private static final String SCREEN_OFFERS_DETAIL = "Offers/Detail";
	private static final String SCREEN_TOOLTIPS = "Tooltips";
	private static final String SCREEN_TOOLTIPS_DETAIL = "Tooltips/Detail";
	
	//------------------------- 'About' Screen Views --------------------------------------
	private static final String SCREEN_ABOUT = "About";
	
	//------------------------- 'Login' Screen Views --------------------------------------
	private static final String SCREEN_LOGIN = "Login";
	private static final String SCREEN_LOGIN_EDIT = "Login/EditData";
	
	//------------------------- 'Home' Screen Views --------------------------------------
	private static final String SCREEN_HOME = "Home";
	
	/**
	 * Takes the app-view hit fields from MapBuilder.createAppView and then sets &cd to the given
	 * name. It is called only from static field initializers, once per screen constant.
	 */
	private static Map<String, String> getView(String screenName) {
		return MapBuilder.createAppView()
				.set("&cd", screenName)
				.build();
	}
	
	// Map object Definitions for each Screen-View
	// ======================= MyCar Screen View objects =================================
	public static final Map<String, String> VIEW_MYCAR = getView(SCREEN_MYCAR);
	public static final Map<String, String> VIEW_MYCAR_REPORT = getView(SCREEN_MYCAR_REPORT);
	public static final Map<String, String> VIEW_MYCAR_SEARCHING = getView(SCREEN_MYCAR_SEARCHING);
	public static final Map<String, String> VIEW_MYCAR_DOCS_INSURANCE = getView(SCREEN_MYCAR_DOCS_INSURANCE);
	public static final Map<String, String> VIEW_MYCAR_DOCS_PUC = getView(SCREEN_MYCAR_DOCS_PUC);
	public static final Map<String, String> VIEW_MYCAR_SERVICE_HISTORY = getView(SCREEN_MYCAR_SERVICE_HISTORY);

	
	// ======================= Messages Screen View objects =================================
	public static final Map<String, String> VIEW_INBOX = getView(SCREEN_INBOX);
	public static final Map<String, String> VIEW_INBOX_DETAIL = getView(SCREEN_INBOX_DETAIL);
	public static final Map<String, String> VIEW_CEO_CHAT = getView(SCREEN_CEO_CHAT);
	public static final Map<String, String> VIEW_LIVE_QUOTE = getView(SCREEN_LIVE_QUOTE);
	public static final Map<String, String> VIEW_MESSAGES_HOME = getView(SCREEN_MESSAGES_HOME);
	
	// ======================= Service Screen View objects =================================
	public static final Map<String, String> VIEW_SERVICE = getView(SCREEN_SERVICE);
	public static final Map<String, String> VIEW_HOTLINES = getView(SCREEN_HOTLINES);
	
	// ======================= Accident Screen View objects =================================
	public static final Map<String, String> VIEW_ACCIDENT_HOME = getView(SCREEN_ACCIDENT_HOME);
	public static final Map<String, String> VIEW_ACCIDENT_CRITICAL1 = getView(SCREEN_ACCIDENT_CRITICAL1);
	public static final Map<String, String> VIEW_ACCIDENT_CRITICAL2 = getView(SCREEN_ACCIDENT_CRITICAL2);
	public static final Map<String, String> VIEW_ACCIDENT_CRITICAL3 = getView(SCREEN_ACCIDENT_CRITICAL3);
	public static final Map<String, String> VIEW_ACCIDENT_NONCRITICAL = getView(SCREEN_ACCIDENT_NONCRITICAL);
	
	// ======================= Offers/Tooltips Screen View objects =================================
	public static final Map<String, String> VIEW_OFFERS = getView(SCREEN_OFFERS);
	public static final Map<String, String> VIEW_OFFERS_DETAIL = getView(SCREEN_OFFERS_DETAIL);
	public static final Map<String, String> VIEW_TOOLTIPS = getView(SCREEN_TOOLTIPS);
	public static final Map<String, String> VIEW_TOOLTIPS_DETAIL = getView(SCREEN_TOOLTIPS_DETAIL);

	// ======================= About Screen View objects =================================
	public static final Map<String, String> VIEW_ABOUT = getView(SCREEN_ABOUT);

	// ======================= Login Screen View objects ===============================
	public static final Map<String, String> VIEW_LOGIN = getView(SCREEN_LOGIN);
	public static final Map<String, String> VIEW_LOGIN_EDIT = getView(SCREEN_LOGIN_EDIT);
	
	// ======================= Home Screen View objects =================================
	public static final Map<String, String> VIEW_HOME = getView(SCREEN_HOME);
	
	// Placeholder screen view
	public static final Map<String, String> VIEW = getView("");



	/************************************************************
	 *  EVENT-SINGLETON IMPL. LABELS
	 ************************************************************/
	
	/** Category Types */
	private static final String CATEGORY_MYCAR = "My Car Buttons";
	/**
	 * Categories are chosen per event, not per screen, so one screen can mix them. For example,
	 * EVENT_CAR_NEXT_SERVICE is on My-Car but is filed under Important Dates rather than My Car
	 * Buttons.
	 */
	private static final String CATEGORY_MYCAR_DOCUMENTS = "My Car Documents";
	private static final String CATEGORY_MESSAGES = "Message Events";
	private static final String CATEGORY_HOTLINES = "Hotline Buttons";
	private static final String CATEGORY_SERVICE = "Service Buttons";
	private static final String CATEGORY_MENU = "Menu Buttons";
	private static final String CATEGORY_LAUNCHER = "Launcher Buttons";
	private static final String CATEGORY_LOCATOR = "Locator Options";
	private static final String CATEGORY_ACCIDENT = "Accident Buttons";
	private static final String CATEGORY_OFFERS = "Offer Events";
	private static final String CATEGORY_DATES = "Important Dates";
	private static final String CATEGORY_REMINDER = "Reminders";
	private static final String CATEGORY_NOTIFICATION = "Notification Tapped";
	private static final String CATEGORY_BACKGROUND = "Background Service";
	private static final String CATEGORY_LOGIN = "Login";

	

	/** Action and their respective Labels */
	private static final String ACTION_CLICK = "Click";
	/**
	 * Actions are shared across categories. Call appears under Hotline Buttons, Accident Buttons,
	 * Reminders, Message Events and Offer Events alike.
	 */
	private static final String ACTION_SUBMIT = "Submit";
	private static final String ACTION_CALL = "Call";
	private static final String ACTION_SET_DATE = "Set Date";
	private static final String ACTION_SEND = "Send Messsage";
	private static final String ACTION_VIEW_DOCUMENT = "View Document";
	private static final String ACTION_RAF = "Refer a Friend";
	private static final String ACTION_VISIT = "Visit Weblink";
	private static final String ACTION_VIEW_REMINDER = "View Reminder";
	private static final String ACTION_VIEW_NOTIFICATION = "View Notification";
	private static final String ACTION_NOTIFY = "Notification Created";
	private static final String ACTION_API_RESPONSE = "API Response";
	private static final String ACTION_CHOOSE = "Choose";

	/** Tracking labels for known hotline names. */
	private static final Map<String,String> HOTLINE_LABELS_MAP = new HashMap<String, String>() {
		// The double-brace initializer creates an anonymous HashMap subclass. HashMap is
		// Serializable, so the subclass declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;
		{
			// Keys are matched against ConfigInfo.Hotline.getName() in getHotlineCallEvent, and
			// the values are the labels reported instead. The fixed event fields further down also
			// read entries from this map during class initialization.
			put("hotline_accessories", "Accessories");
			put("hotline_car_finance", "Car Finance");
			put("hotline_customer_care", "Customer Care");
			put("hotline_driving_school", "Driving School");
			put("hotline_extended_warranty", "Extended Warranty");
			put("hotline_mos", "MOS");
			put("hotline_new_car", "New Car");
			put("onroad_assistance", "On-Road Assistance");
			put("hotline_renew_insurance", "Insurance");
			put("hotline_renew_puc", "PUC");
			put("hotline_service", "Service Booking");
			put("hotline_towing", "SC Ford Towing");
			put("hotline_used_car", "Used Car Sales");
		}
	};
	
	
	/**
	 * Passes null as the Long value to createEvent, then sets &cd so the event is tied to a screen
	 * name. The background builders in this class call it with a null screenName.
	 */
	private static Map<String, String> getEvent(String screenName, String category, String action, String label) {
		return MapBuilder.createEvent(category, action, label, null)
				.set("&cd", screenName)
				.build();
	}
	
	/**
	 * Same as the four-argument overload but with a numeric event value, which is boxed to Long
	 * for createEvent. Only getBackgroundNotifyEvent uses this overload.
	 */
	private static Map<String, String> getEvent(String screenName, String category, String action, String label, long value) {
		return MapBuilder.createEvent(category, action, label, value)
				.set("&cd", screenName)
				.build();
	}
	
	// ======================= Event methods ====================
	// -------------------- Reminder --------------
	public static Map<String, String> getReminderViewEvent(String label) {
		// Reminder views are reported on Messages/Detail, the same screen as inbox detail taps.
		// They are told apart by the Reminders category and the View Reminder action.
		return getEvent(SCREEN_INBOX_DETAIL, CATEGORY_REMINDER, ACTION_VIEW_REMINDER, label);
	}
	
	// -------------------- Messages ITEM CFA --------------
	public static Map<String, String> getInboxCFAEvent(int CFAType, String label, boolean isReminder) {
		// Category starts as Message Events and is replaced only in the call branch below.
		String category = CATEGORY_MESSAGES;
		String action = "";
		// Only a call on a reminder moves to the Reminders category. Web-link and
		// refer-a-friend taps on reminders stay under Message Events. Any other type still sends a
		// hit, with an empty action.
		switch (CFAType) {
			// Example: TYPE_CALL with isReminder true yields category Reminders, action Call and
			// the given label on Messages/Detail. With isReminder false only the category changes,
			// to Message Events. The CallForAction case labels must be distinct compile-time
			// constants for this switch to compile.
			case CallForAction.TYPE_CALL: {
				action = ACTION_CALL;
				if (isReminder) 
					category = CATEGORY_REMINDER;
			}
			// This break ends the braced call case. Without it, control would fall into TYPE_WEB
			// and overwrite the action with Visit Weblink.
			break;
			case CallForAction.TYPE_WEB: action = ACTION_VISIT;
			break;
			case CallForAction.TYPE_REFER: action = ACTION_RAF;
			break;
			default: break;
		}
		// The screen is fixed at Messages/Detail whatever the type.
		return getEvent(SCREEN_INBOX_DETAIL, category, action, label);
	}
	
	// -------------------- Service Booking event --------------
	public static Map<String,String> getServiceWorkshopChooseEvent (String workshopName) {
		return getEvent(SCREEN_SERVICE, CATEGORY_SERVICE, ACTION_CHOOSE, workshopName);
	}
	
	// -------------------- Hotline event --------------
	public static Map<String,String> getHotlineCallEvent (ConfigInfo.Hotline hotline) {
		// The fixed label is looked up by the hotline's name first; for example, a hotline named
		// hotline_mos reports the label MOS.
		String temp = HOTLINE_LABELS_MAP.get(hotline.getName());
		// A name not in HOTLINE_LABELS_MAP falls back to the hotline's own label, so unmapped
		// hotlines still report a label. A null hotline throws NullPointerException at getName.
		if (temp == null) temp = hotline.getLabel();
		return getEvent(SCREEN_HOTLINES, CATEGORY_HOTLINES, ACTION_CALL, temp);
	}
	
	// -------------------- OFFERS Detail event --------------
	public static  Map<String,String> getOffersCFAEvent(int CFAType, String label) {
		// Mirrors getInboxCFAEvent without the reminder branch, so the category is always Offer
		// Events and the screen always Offers/Detail.
		String category = CATEGORY_OFFERS;
		String action = "";
		// An unknown CFAType leaves the action empty and still builds the event.
		switch (CFAType) {
			case CallForAction.TYPE_CALL: {
				action = ACTION_CALL;
			}
			// As in the inbox version, this break keeps a call from falling through into the web
			// case.
			break;
			case CallForAction.TYPE_WEB: action = ACTION_VISIT;
			break;
			case CallForAction.TYPE_REFER: action = ACTION_RAF;
			break;
			default: break;
		}
		return getEvent(SCREEN_OFFERS_DETAIL, category, action, label);
	}

	// -------------------- Launcher buttons Click event --------------
	public static Map<String,String> getLaunchButtonEvent(ConfigInfo.Launcher launcher, boolean isMenuItem) {
		// Menu items and launcher buttons share screen Home, action Click and the launcher's
		// label. Only the category differs: Menu Buttons when isMenuItem is true, Launcher Buttons
		// otherwise.
		return (isMenuItem) 
				? getEvent(SCREEN_HOME, CATEGORY_MENU, ACTION_CLICK, launcher.getLabel())
				: getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, launcher.getLabel()); 
	}

	// -------------------- Background Notify event --------------
	public static Map<String, String> getBackgroundNotifyEvent(String label, long value) {
		// Passes null as the screen name, like the other two background builders. It is the only
		// builder here that sends a numeric event value.
		return getEvent(null, CATEGORY_BACKGROUND, ACTION_NOTIFY, label, value);
	}
	
	// -------------------- API Response event --------------
	public static Map<String, String> getBackgroundAPIEvent(String label) {
		// Category Background Service with action API Response. The label is whatever the caller
		// passes.
		return getEvent(null, CATEGORY_BACKGROUND, ACTION_API_RESPONSE, label);
	}
	
	// -------------------- Background Reminder Notify event --------------
	public static Map<String, String> getBackgroundReminderEvent(String label) {
		// Filed under Reminders rather than Background Service, but with the same Notification
		// Created action as getBackgroundNotifyEvent. The category is therefore what splits
		// reminder notifications from other background notifications.
		return getEvent(null, CATEGORY_REMINDER, ACTION_NOTIFY, label);
	}

	// -------------------- Notification View event --------------
	public static Map<String, String> getNotificationViewEvent(String label) {
		return getEvent(SCREEN_HOME, CATEGORY_NOTIFICATION, ACTION_VIEW_NOTIFICATION, label);
	}
	

	// ======================= Common Screen Events objects =================================
	// ==================== MyCar =====================
	public static final Map<String, String> EVENT_EDIT_DATA = getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Edit Data");
	/**
	 * These fixed maps are built once during class initialization and shared by all users of the
	 * field. The My-Car button events in this group all use category My Car Buttons and action
	 * Click.
	 */
	public static final Map<String, String> EVENT_EDIT_MOBILE_NUMBER = getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Edit Mobile Number");
	public static final Map<String, String> EVENT_CAR_VIEW_HISTORY = getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "View Service History");
	public static final Map<String, String> EVENT_CAR_CLICK_PIC = getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Snap Car Photo");
	public static final Map<String, String> EVENT_CAR_SET_PIC = getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Set Car Photo");
	/**
	 * The date taps switch to the Important Dates category but keep screen My-Car. As a result,
	 * Insurance and PUC each appear twice on My-Car: once with action Click here and once with Set
	 * Date below.
	 */
	public static final Map<String, String> EVENT_CAR_NEXT_SERVICE = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Next Service");
	public static final Map<String, String> EVENT_CAR_INSURANCE = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Insurance");
	public static final Map<String, String> EVENT_CAR_PUC = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "PUC");
	public static final Map<String, String> EVENT_CAR_INSURANCE_VIEW_DOC = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Open Insurance Document Screen");
	public static final Map<String, String> EVENT_CAR_PUC_VIEW_DOC = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Open PUC Document Screen");
	/**
	 * These use the same labels as EVENT_CAR_INSURANCE and EVENT_CAR_PUC, so only the Set Date
	 * action separates setting a date from tapping it.
	 */
	public static final Map<String, String> EVENT_CAR_SET_DATE_INSURANCE = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_SET_DATE, "Insurance");
	public static final Map<String, String> EVENT_CAR_SET_DATE_PUC = getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_SET_DATE, "PUC");
	
	// ==================== MyCar/Report =====================
	public static final Map<String, String> EVENT_REPORT_PROBLEM_SUBMIT = getEvent(SCREEN_MYCAR_REPORT, CATEGORY_MYCAR, ACTION_SUBMIT, "Car Data Report - Create");
	/**
	 * Create and edit submissions share screen, category and action, so the label suffix is the
	 * only thing that tells them apart.
	 */
	public static final Map<String, String> EVENT_EDIT_DATA_SUBMIT = getEvent(SCREEN_MYCAR_REPORT, CATEGORY_MYCAR, ACTION_SUBMIT, "Car Data Report - Edit");
	
	// ==================== MyCar/Documents/Insurance =====================
	public static final Map<String, String> EVENT_CAR_DOCS_EDIT_DATE_INSURANCE = getEvent(SCREEN_MYCAR_DOCS_INSURANCE, CATEGORY_DATES, ACTION_CLICK, "Insurance");
	
	// ==================== MyCar/Documents/PUC =====================
	public static final Map<String, String> EVENT_CAR_DOCS_EDIT_DATE_PUC = getEvent(SCREEN_MYCAR_DOCS_PUC, CATEGORY_DATES, ACTION_CLICK, "PUC");

	// ==================== MyCar/Documents/Insurance =====================
	public static final Map<String, String> EVENT_CAR_DOCS_INSURANCE_VIEW_DOC = getEvent(SCREEN_MYCAR_DOCS_INSURANCE, CATEGORY_MYCAR_DOCUMENTS, ACTION_VIEW_DOCUMENT, "View Insurance Document");
	
	// ==================== MyCar/Documents/PUC =====================
	public static final Map<String, String> EVENT_CAR_DOCS_PUC_VIEW_DOC = getEvent(SCREEN_MYCAR_DOCS_PUC, CATEGORY_MYCAR_DOCUMENTS, ACTION_VIEW_DOCUMENT, "View PUC Document");
	
	// ==================== MyCar Floating buttons ========================
	public static final Map<String, String> EVENT_CAR_INSURANCE_CALL = getEvent(SCREEN_MYCAR_DOCS_INSURANCE, CATEGORY_HOTLINES, ACTION_CALL, "Insurance");
	/**
	 * The floating call buttons report under Hotline Buttons with literal labels Insurance and
	 * PUC. These equal the map values for hotline_renew_insurance and hotline_renew_puc, but they
	 * are not read from HOTLINE_LABELS_MAP, so changing the map does not change them.
	 */
	public static final Map<String, String> EVENT_CAR_PUC_CALL = getEvent(SCREEN_MYCAR_DOCS_PUC, CATEGORY_HOTLINES, ACTION_CALL, "PUC");
	
	
	// ==================== Message Events =================================
	public static final Map<String, String> EVENT_DELETE_MESSAGE = getEvent(SCREEN_INBOX_DETAIL, CATEGORY_MESSAGES, ACTION_CLICK, "Delete Message");
	
	// -------------- Message Event - MAIN HOME SCREEN ---------------
	public static final Map<String, String> EVENT_MSGHOME_OPEN_CEO_CHAT = getEvent(SCREEN_MESSAGES_HOME, CATEGORY_MESSAGES, ACTION_CLICK, "Open CEO Chat");
	public static final Map<String, String> EVENT_MSGHOME_OPEN_LIVE_QUOTE = getEvent(SCREEN_MESSAGES_HOME, CATEGORY_MESSAGES, ACTION_CLICK, "Open Live Quote");
	public static final Map<String, String> EVENT_MSGHOME_OPEN_INBOX = getEvent(SCREEN_MESSAGES_HOME, CATEGORY_MESSAGES, ACTION_CLICK, "Open Inbox");
	
	// -------------- CEO CHAT - Message Send Event ---------------
	public static final Map<String, String> EVENT_CEO_CHAT_SEND = getEvent(SCREEN_CEO_CHAT, CATEGORY_MESSAGES, ACTION_SEND, "Feedback to CEO");

	// -------------- Live Quote - Message Send Event ---------------
	public static final Map<String, String> EVENT_LIVE_QUOTE_SEND_TEXT = getEvent(SCREEN_LIVE_QUOTE, CATEGORY_MESSAGES, ACTION_SEND, "Message to Service Advisor");
	/**
	 * Taking a damage photo and sending it are separate events: Click with Car Damage Photo, then
	 * Send with Photo to Service Advisor.
	 */
	public static final Map<String, String> EVENT_LIVE_QUOTE_CLICK_SNAP = getEvent(SCREEN_LIVE_QUOTE, CATEGORY_MESSAGES, ACTION_CLICK, "Car Damage Photo");
	public static final Map<String, String> EVENT_LIVE_QUOTE_SEND_SNAP = getEvent(SCREEN_LIVE_QUOTE, CATEGORY_MESSAGES, ACTION_SEND, "Photo to Service Advisor");
		
	
	// ======================= Event Service objects =================================
	public static final Map<String, String> EVENT_SERVICE_BOOK_INAPP = getEvent(SCREEN_SERVICE, CATEGORY_SERVICE, ACTION_SUBMIT, "In-App Book Service");
	/**
	 * The label Service Booking is read from HOTLINE_LABELS_MAP, so it matches what
	 * getHotlineCallEvent reports for a hotline named hotline_service; the two hits still differ
	 * in screen, Service versus Hotlines. If the map's declaration were moved below this field,
	 * get would run on a still-null field during class initialization and throw.
	 */
	public static final Map<String, String> EVENT_SERVICE_BOOK_BY_CALL = getEvent(SCREEN_SERVICE, CATEGORY_HOTLINES, ACTION_CALL, HOTLINE_LABELS_MAP.get("hotline_service"));
	public static final Map<String, String> EVENT_SERVICE_ALREADY_SERVICED = getEvent(SCREEN_SERVICE, CATEGORY_SERVICE, ACTION_CLICK, "Already Serviced");
	/**
	 * Service Due is filed under Important Dates, next to the My-Car date events, but on screen
	 * Service.
	 */
	public static final Map<String, String> EVENT_SERVICE_SET_DATE_SERVICE = getEvent(SCREEN_SERVICE, CATEGORY_DATES, ACTION_SET_DATE, "Service Due");
	

	// ======================= Event Accident objects =================================
	public static final Map<String, String> EVENT_ACCIDENT_SET_EMG_CONTACT = getEvent(SCREEN_ACCIDENT_HOME, CATEGORY_ACCIDENT, ACTION_CLICK, "Set Emergency Contact");
	public static final Map<String, String> EVENT_ACCIDENT_CHANGE_EMG_CONTACT = getEvent(SCREEN_ACCIDENT_HOME, CATEGORY_ACCIDENT, ACTION_CLICK, "Change Emergency Contact");
	public static final Map<String, String> EVENT_ACCIDENT_CALL_EMG_CONTACT = getEvent(SCREEN_ACCIDENT_HOME, CATEGORY_ACCIDENT, ACTION_CALL, "Emergency Contact");
	
	/**
	 * Each critical accident screen has its own events. Calls use action Call, while the locate
	 * tap uses Click.
	 */
	public static final Map<String, String> EVENT_ACCIDENT1_CALL_POLICE = getEvent(SCREEN_ACCIDENT_CRITICAL1, CATEGORY_ACCIDENT, ACTION_CALL, "Police");
	public static final Map<String, String> EVENT_ACCIDENT1_LOCATE_POLICE = getEvent(SCREEN_ACCIDENT_CRITICAL1, CATEGORY_ACCIDENT, ACTION_CLICK, "Locate Police");
	
	/**
	 * Labels come from HOTLINE_LABELS_MAP, giving On-Road Assistance and the towing entry's label.
	 * The category is Accident Buttons, not Hotline Buttons, so these calls are counted apart from
	 * hotline calls made on the Hotlines screen.
	 */
	public static final Map<String, String> EVENT_ACCIDENT2_CALL_ONROAD_SERVICE = getEvent(SCREEN_ACCIDENT_CRITICAL2, CATEGORY_ACCIDENT, ACTION_CALL, HOTLINE_LABELS_MAP.get("onroad_assistance"));
	public static final Map<String, String> EVENT_ACCIDENT2_CALL_TOWING = getEvent(SCREEN_ACCIDENT_CRITICAL2, CATEGORY_ACCIDENT, ACTION_CALL, HOTLINE_LABELS_MAP.get("hotline_towing"));
	
	
	// ======================= About screen. Event objects =================================
	public static final Map<String, String> EVENT_ABOUT_VISIT_ACCESSBOX = getEvent(SCREEN_ABOUT, CATEGORY_LAUNCHER, ACTION_VISIT, "Accessbox Weblink");
	
	
	// ======================= Login screen. Event objects =================================
	public static final Map<String, String> EVENT_LOGIN_SUBMIT_MOBILE = getEvent(SCREEN_LOGIN, CATEGORY_LOGIN, ACTION_SUBMIT, "Submit Mobile Number");
	/**
	 * Shares its label, category and action with EVENT_LOGIN_SUBMIT_MOBILE. Only the screen, Login
	 * versus Login/EditData, distinguishes the two.
	 */
	public static final Map<String, String> EVENT_LOGIN_EDIT_MOBILE = getEvent(SCREEN_LOGIN_EDIT, CATEGORY_LOGIN, ACTION_SUBMIT, "Submit Mobile Number");
	
	
	// ======================= Home screen. Event objects =================================
	public static final Map<String, String> EVENT_HOME_MORE_TIPS = getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Tooltips-More");
	/**
	 * These home taps use category Launcher Buttons, the same category getLaunchButtonEvent uses
	 * for non-menu launchers. These fixed labels therefore sit beside the runtime launcher labels.
	 */
	public static final Map<String, String> EVENT_HOME_READ_FURTHER = getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Tooltips-Teaser");
	public static final Map<String, String> EVENT_HOME_BURGER_BUTTON = getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Burger Button");
	
	/**
	 * Locator picks use action Choose under Locator Options, with one event per place type.
	 */
	public static final Map<String, String> EVENT_HOME_LOCATE_SERVICE = getEvent(SCREEN_HOME, CATEGORY_LOCATOR, ACTION_CHOOSE, "Service Station");
	public static final Map<String, String> EVENT_HOME_LOCATE_FUEL = getEvent(SCREEN_HOME, CATEGORY_LOCATOR, ACTION_CHOOSE, "Petrol Pump");
	public static final Map<String, String> EVENT_HOME_LOCATE_POLICE = getEvent(SCREEN_HOME, CATEGORY_LOCATOR, ACTION_CHOOSE, "Police Station");
	
	/**
	 * Both update choices are Click events that differ only by label.
	 */
	public static final Map<String, String> EVENT_HOME_UPDATE_APP = getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Update App");
	public static final Map<String, String> EVENT_HOME_UPDATE_NOT_NOW = getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Update - Not Now");
	
	// Placeholder event
	public static final Map<String, String> EVENT = getEvent("", "", "", "");
	

}
