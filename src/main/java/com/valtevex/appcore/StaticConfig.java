/*
 * Holds the app's fixed configuration as static lists and lookups. LAUNCHERS sets the home grid
 * order and which entries are tabs, and MENU_ITEMS is that list plus two menu-only entries. The
 * lookup methods search by position or name and give null or -1 when nothing matches.
 * getTabLaunchers puts the tab launchers in tab-ID order rather than grid order.
 */
package com.valtevex.appcore;

import com.valtevex.scford.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The dealer's configuration: home launchers in grid order, sliding-menu entries, locator
 * options, service stations, hotlines and the CMS pass.
 */
public class StaticConfig
{
	/**
	 * getTabLaunchers uses these IDs as array indices, so they must run from 0 without gaps.
	 */
	public static final int TAB_MYCAR = 0, TAB_SERVICE = 1, TAB_HOTLINES = 2;

	/**
	 * List order is grid order. The number after the drawable is the launch type, and 21 marks the
	 * tab launchers that getTabLaunchers collects. Live Quote and Talk to CEO share one fragment
	 * class and differ only by initValue, -2 and -1.
	 */
	private static final ArrayList<ConfigInfo.Launcher> LAUNCHERS = new ArrayList<ConfigInfo.Launcher>(Arrays.asList(
			new ConfigInfo.Launcher("mycar", "My Car", R.drawable.mycar, 21, true).tab(TAB_MYCAR, MyCarBaseFragment.class),
			new ConfigInfo.Launcher("service", "Service", R.drawable.services, 21, false).tab(TAB_SERVICE, ServiceBaseFragment.class),
			new ConfigInfo.Launcher("messages", "Messages", R.drawable.messages, 35, true).fragment(InboxFragment.class),
			new ConfigInfo.Launcher("live_quote", "Live Quote", R.drawable.service_quote, 35, true).fragment(ChatAdvisorFragment.class).initValue(-2),
			new ConfigInfo.Launcher("offers", "Offers", R.drawable.offers, 35, false).fragment(OffersListFragment.class),
			new ConfigInfo.Launcher("hotlines", "Hotlines", R.drawable.hotlines, 21, false).tab(TAB_HOTLINES, HotlinesFragment.class),
			new ConfigInfo.Launcher("locator", "Locator", R.drawable.locator, 42, false),
			new ConfigInfo.Launcher("tooltips", "Tips", R.drawable.burger_tooltips, 35, false).fragment(TooltipsListFragment.class),
			new ConfigInfo.Launcher("ceo_chat", "Talk to CEO", R.drawable.you, 35, false).fragment(ChatAdvisorFragment.class).initValue(-1)));

	/**
	 * Fields initialize in textual order, so this copy already holds every launcher; later changes
	 * to LAUNCHERS do not reach it.
	 */
	private static final ArrayList<ConfigInfo.Launcher> MENU_ITEMS = new ArrayList<ConfigInfo.Launcher>(LAUNCHERS);
	static
	{
		// The menu-only entries go after all the launchers, with launch type 0.
		MENU_ITEMS.add(new ConfigInfo.Launcher("share_app", "Share the App", R.drawable.share, 0, false));
		MENU_ITEMS.add(new ConfigInfo.Launcher("rate_us", "Rate Us", R.drawable.rate, 0, false));
	}

	/** Locator choices by the key MainActivity.onSendResult expects. */
	public static final Map<Integer, String> LOCATOR_OPTIONS = new HashMap<Integer, String>();
	static
	{
		// Keys start at 1 and must stay consecutive, because getLocatorList reads keys 1 up to the
		// map's size.
		LOCATOR_OPTIONS.put(1, "Service Station");
		LOCATOR_OPTIONS.put(2, "Petrol Pump");
		LOCATOR_OPTIONS.put(3, "Police Station");
	}

	public static final int[] MASCOT_IMAGES_LIST = { R.drawable.mascot };

	public static final String[] SERVICE_STATIONS = { "Example Motors, Ring Road", "Example Motors, Old Town",
			"Example Motors, Airport Road" };

	/**
	 * Each entry has either a single number or a group of named numbers; for example, On-Road
	 * Assistance offers City and Highway.
	 */
	public static final ArrayList<ConfigInfo.Hotline> HOTLINES = new ArrayList<ConfigInfo.Hotline>(Arrays.asList(
			new ConfigInfo.Hotline("hotline_service", "Book a Service", "09800000000"),
			new ConfigInfo.Hotline("hotline_new_car", "New Car Sales", "09800000011"),
			new ConfigInfo.Hotline("onroad_assistance", "On-Road Assistance", new ArrayList<ConfigInfo.Hotline.GroupEntity>(Arrays.asList(
					new ConfigInfo.Hotline.GroupEntity("City", "09800000021"),
					new ConfigInfo.Hotline.GroupEntity("Highway", "09800000022")))),
			new ConfigInfo.Hotline("hotline_renew_insurance", "Renew Insurance", "05550100101")));

	public static int getLaunchersCount()
	{
		return LAUNCHERS.size();
	}

	/** null past the configured launchers. */
	public static ConfigInfo.Launcher getLaunchInfoAtPosition(int position)
	{
		// Any position out of range, negative ones included, gives null instead of throwing.
		return position >= 0 && position < LAUNCHERS.size() ? LAUNCHERS.get(position) : null;
	}

	/** -1 when no launcher of that name is on the home grid. */
	public static int getLaunchButtonPositionFromName(String name)
	{
		// The match ignores case and the first one wins, so names should be unique.
		for (int i = 0; i < LAUNCHERS.size(); i++)
			if (LAUNCHERS.get(i).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** Any launcher or menu entry by name; null when unknown. */
	public static ConfigInfo.Launcher getLauncherInfoFromName(String name)
	{
		// Searches MENU_ITEMS, which also holds every launcher. Menu-only names such as share_app
		// are therefore found here, but not by getLaunchButtonPositionFromName.
		for (ConfigInfo.Launcher l : MENU_ITEMS)
			if (l.getName().equalsIgnoreCase(name))
				return l;
		return null;
	}

	/** The type-21 launchers ordered by tab. */
	public static ArrayList<ConfigInfo.Launcher> getTabLaunchers()
	{
		// Each tab launcher goes into the slot of its tab ID, and then only the first count slots
		// are kept. For example, My Car, Service and Hotlines land at 0, 1 and 2, and count is 3.
		// The IDs must cover 0 to count-1.
		ConfigInfo.Launcher[] tabs = new ConfigInfo.Launcher[LAUNCHERS.size()];
		int count = 0;
		for (ConfigInfo.Launcher l : LAUNCHERS)
			if (l.getLaunchType() == 21)
			{
				tabs[l.getAssociatedTabID()] = l;
				count++;
			}
		return new ArrayList<ConfigInfo.Launcher>(Arrays.asList(tabs).subList(0, count));
	}

	public static ArrayList<ConfigInfo.Launcher> getMenuItemsList()
	{
		// Returns the shared list itself, not a copy.
		return MENU_ITEMS;
	}

	public static ConfigInfo.Launcher getMenuItemAtPosition(int position)
	{
		return position >= 0 && position < MENU_ITEMS.size() ? MENU_ITEMS.get(position) : null;
	}

	/** The locator labels in key order, as the picker lists them. */
	public static String[] getLocatorList()
	{
		String[] list = new String[LOCATOR_OPTIONS.size()];
		// Slot i holds key i+1, so the picker lists Service Station, Petrol Pump and Police
		// Station in that order.
		for (int i = 0; i < list.length; i++)
			list[i] = LOCATOR_OPTIONS.get(i + 1);
		return list;
	}

	public static String getDealerLocationMapLink()
	{
		return "geo:0,0?q=Example+Motors+Service+Station";
	}

	/** The query parameter that lets the CMS accept a booking. */
	public static String getCMSPass()
	{
		// Returned as a name=value pair, ready to append to a query string.
		return "pass=exm-dealer-7f3a";
	}
}
