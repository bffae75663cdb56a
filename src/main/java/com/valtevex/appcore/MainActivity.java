/*
 * Home screen showing up to nine launcher tiles, a tip-of-the-day box and a sliding side menu, all
 * driven by the launcher entries in StaticConfig. onCreate builds the views once. onResume runs on
 * every return: with no own-data file it sends the user to login; otherwise it starts the
 * background service and then either redirects to the screen a notification asked for, or
 * refreshes tile badges, the tip and an update prompt. Tile clicks, menu rows and notification
 * redirects all resolve a ConfigInfo.Launcher and build an Intent from its launch type through
 * handleLauncherClick and getIntentForLauncherName. The locate picker dialog answers back through
 * onSendResult.
 */
package com.valtevex.appcore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valtevex.scford.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, MyPickFromActDialogFrag.onSendResultListener{

	private static final String TAG = "MainActivity";
	/**
	 * Image in the custom action bar view that toggles the sliding menu.
	 */
	ImageView burgerButt;
	ActionBar actionBar;
	RelativeLayout view;
	/**
	 * Loaded on each home refresh in onResume; tipOnDisplayIndex points into it.
	 */
	Tooltips[] tips;
	
	/**
	 * Filled in onCreate in the same order as _launcherButtonIds, so launcher position n in
	 * StaticConfig maps to launcherButtons.get(n); onResume depends on this to find each badge by
	 * position.
	 */
	List<RelativeLayout> launcherButtons = new ArrayList<RelativeLayout>();
	
	TextView tipBoxTitle, tipBoxSubtitle, tipBoxButton1, tipBoxButton2, tipBoxContent;
	
	/**
	 * Index of the tip currently shown, passed on when "Read Further" is tapped so the detail
	 * screen opens on that same tip.
	 */
	int tipOnDisplayIndex;
	
	/**
	 * The order of these ids defines tile positions, and indexOf maps a clicked view back to its
	 * position, so reordering them changes which launcher each tile opens; with nine ids, at most
	 * nine launchers get a tile.
	 */
	List<Integer> _launcherButtonIds = new ArrayList<Integer>() {
		private static final long serialVersionUID = 1L;

		{
			add(R.id.butt_launch1);
			add(R.id.butt_launch2);
			add(R.id.butt_launch3);
			add(R.id.butt_launch4);
			add(R.id.butt_launch5);
			add(R.id.butt_launch6);
			add(R.id.butt_launch7);
			add(R.id.butt_launch8);
			add(R.id.butt_launch9);
		}
	};
	
	ListView menuList;

	Tracker tracker;
	
	AlertDialog editProfileDialog;
	
	/**
	 * Values read from EXTRA_NOTIFICATION_TYPE_KEY in the starting Intent; a missing key reads as
	 * 0, matches no case, and gives the normal home refresh.
	 */
	public static final int 
								EXTRA_NEW_MESSAGE_NOTIFICATION = 11,
								EXTRA_MYCAR_RECEIVE_NOTIFICATION = 12,
								EXTRA_NEW_TOOLTIPS_NOTIFICATION = 13,
								EXTRA_NEW_OFFERS_NOTIFICATION = 14,
								EXTRA_SERVICE_REMINDER_NOTIFICATION = 15,
								EXTRA_INSURANCE_REMINDER_NOTIFICATION = 16,
								EXTRA_PUC_REMINDER_NOTIFICATION = 17,
								EXTRA_NEW_ADVISOR_CHAT_NOTIFICATION = 18,
								EXTRA_NEW_CEO_CHAT_NOTIFICATION = 19;
	
	public static final String EXTRA_NOTIFICATION_TYPE_KEY = "notification_type";
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Shared by every click handler and by onResume to send analytics events.
        tracker = EasyTracker.getInstance(this);
                
        actionBar = getSupportActionBar();
        // Custom action bar layout, inflated without a parent because setCustomView attaches it.
        view = (RelativeLayout) getLayoutInflater().inflate(R.layout.actionbar_home, null);
        
        // Tiled horizontally so the gradient fills the full bar width on any screen.
        BitmapDrawable backgroundImage = (BitmapDrawable) getResources().getDrawable(R.drawable.header_gradient);
        backgroundImage.setTileModeX(Shader.TileMode.REPEAT); 

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
           // setBackground() needs API level 16, older devices use the deprecated method
           view.setBackgroundDrawable(backgroundImage);
        } else {
           view.setBackground(backgroundImage);
        } 
      
        
        actionBar.setCustomView(view);
        
        // Looked up in the custom bar view, not the activity layout, because the button lives in
        // the action bar.
        burgerButt = (ImageView) view.findViewById(R.id.burgerButton);
        
        burgerButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				tracker.send(GATrackerMaps.EVENT_HOME_BURGER_BUTTON);
				toggle();
			}
		});
        // Must run before the findViewById calls below, which all search this layout.
        setContentView(R.layout.activity_main);
        
        // ctr is the tile position; with getLaunchersCount() returning 6, positions 0 to 5 are
        // filled and 6 to 8 become INVISIBLE, which keeps their grid space instead of collapsing
        // like GONE.
        int ctr = 0;
        
        /////Default Launcher Button loading
        for(int x : _launcherButtonIds){
        	RelativeLayout tRelLay = (RelativeLayout) findViewById(R.id.layout_launcher_buttons).findViewById(x);
        	launcherButtons.add(tRelLay);
        		
        	if(ctr < StaticConfig.getLaunchersCount()){
    	        TextView b = (TextView) tRelLay.findViewById(R.id.launch_button_view);
    	        ConfigInfo.Launcher lInfo = StaticConfig.getLaunchInfoAtPosition(ctr);
    	        b.setText(lInfo.getLabel());
    	        b.setCompoundDrawablesWithIntrinsicBounds(0, lInfo.getDrawableResID(), 0, 0);
    	        // Only the badge's visibility is set here; its number or mark is filled in
    	        // onResume.
    	        if(lInfo.hasCounter()) {
    	        	tRelLay.findViewById(R.id.tview_notify).setVisibility(View.VISIBLE);
    	        }
    	        else
    	        	tRelLay.findViewById(R.id.tview_notify).setVisibility(View.GONE);
    	        tRelLay.setVisibility(View.VISIBLE);
    	        
    		}
        	else {
        		tRelLay.setVisibility(View.INVISIBLE);
        	}
        	ctr++;
        }
        
        //listeners
        for(RelativeLayout relLay : launcherButtons) {
        	// Every tile shares this activity as listener; onClick tells them apart by view id.
        	relLay.setOnClickListener(this);        
        }
        
        //Tip Box listeners
        tipBoxTitle = (TextView) findViewById(R.id.tip_box_title_text);
        // Texts for these views are set in onResume, not here.
        tipBoxSubtitle = (TextView) findViewById(R.id.tip_box_subtitle_text);
        tipBoxContent = (TextView) findViewById(R.id.tip_box_detail_text);
        tipBoxButton1 = (TextView) findViewById(R.id.tip_box_button1);
        tipBoxButton2 = (TextView) findViewById(R.id.tip_box_button2);
        
        tipBoxButton1.setOnClickListener(this);
        tipBoxButton2.setOnClickListener(this);
        ////// Sliding menu list view
        
		RelativeLayout slidMenuLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.sliding_menu, null);
		
		// The sliding menu shows this layout behind the main content.
		setBehindContentView(slidMenuLayout);
        
        // Random mascot image; an empty MASCOT_IMAGES_LIST makes nextInt(0) throw
        // IllegalArgumentException, handled below by showing a transparent image.
        try {
        	((ImageView)slidMenuLayout.findViewById(R.id.menulist_mascot)).setImageResource(StaticConfig.MASCOT_IMAGES_LIST[(new Random()).nextInt(StaticConfig.MASCOT_IMAGES_LIST.length)]);	
        }
        catch (IllegalArgumentException e) {
        	((ImageView)slidMenuLayout.findViewById(R.id.menulist_mascot)).setImageResource(android.R.color.transparent);
        }
       
        menuList = (ListView) slidMenuLayout.findViewById(R.id.list);
        
        ArrayList<ConfigInfo.Launcher> menuItems = StaticConfig.getMenuItemsList();
        // Rows come from getMenuItemsList while clicks use getMenuItemAtPosition, so both must
        // list items in the same order.
        menuList.setAdapter(new SlidingMenuRowAdapter(this, R.layout.row_sliding_menu, menuItems));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				
				handleLauncherClick(StaticConfig.getMenuItemAtPosition(position),true);
				
			}
        
        });
        SlidingMenu slMenu = getSlidingMenu();
        slMenu.setMode(1);
        slMenu.setTouchModeAbove(1);
        slMenu.setSlidingEnabled(true);
		
        // Below HONEYCOMB_MR2, Display.getSize is unavailable, so the older getWidth is used; a
        // 720 px wide screen gives a 576 px menu either way.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			slMenu.setBehindWidth((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.8)); //menu takes 80% of the screen width
        } else {
        	Point size = new Point();
        	getWindowManager().getDefaultDisplay().getSize(size);
			slMenu.setBehindWidth((int)(size.x * 0.8)); //menu takes 80% of the screen width
        }
        slMenu.setShadowWidth(15);
        slMenu.setShadowDrawable(R.drawable.shadow);
    }
    
	@Override
    protected void onResume (){
    	super.onResume();
    	Intent i;
    	// Runs on every resume. With no user data file (TYPE_OWN), the user goes to login, and
    	// finish() keeps this activity off the back stack.
    	if(!MyJSONData.dataFileExists(this, MyJSONData.TYPE_OWN)){//if user data file doesn't exist
        	i = new Intent(this, LoginActivityOld.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	startActivity(i);
        	finish();//finish current activity so that this activity is not on back-stack
    	}
    	else {
    		
    		// Restarted on every resume with the default delay passed as an extra.
    		i = new Intent(this, BackgroundService.class);
    		i.putExtra(BackgroundService.INTENT_EXTRA_NEW_DELAY_KEY, BackgroundService.DELAY_DEFAULT);
    		startService(i);
    		
    		String toastString = "";
    		boolean notificationRedirect = false;
    		String notificationGALabel = "";
    		// Defaults to 0 when no notification started this activity, which takes the
    		// home-refresh branch.
    		int notificationType = getIntent().getIntExtra(EXTRA_NOTIFICATION_TYPE_KEY, 0);
    		// Each case sets the toast text, the target screen's Intent and the analytics label;
    		// insurance and PUC reminders open the same "messages" screen as new messages.
    		switch (notificationType){
    		case EXTRA_NEW_MESSAGE_NOTIFICATION :
    					toastString = "You have new message(s)!";
    					i = getIntentForLauncherName("messages");
    					notificationRedirect = true;
    					notificationGALabel = "New Message Received";
    					break;
				
    		case EXTRA_MYCAR_RECEIVE_NOTIFICATION :
				toastString = "Please verify car details received from Example Motors";
				i = getIntentForLauncherName("mycar");
				notificationRedirect = true;
				notificationGALabel = "My-Car Data Received";
				break;
			
			case EXTRA_NEW_TOOLTIPS_NOTIFICATION :
				toastString = "New handy tooltips have been updated!";
				i = getIntentForLauncherName("tooltips");
				notificationRedirect = true;
				notificationGALabel = "New Tooltip(s) Received";
				break;
			
			case EXTRA_NEW_OFFERS_NOTIFICATION:
				toastString = "New and exciting offers, only for you!";
				i = getIntentForLauncherName("offers");
				notificationRedirect = true;
				notificationGALabel = "New Offer(s) Received";
				break;
			
			case EXTRA_SERVICE_REMINDER_NOTIFICATION :
				toastString = "Your car is due for service!";
				i = getIntentForLauncherName("service");
				notificationRedirect = true;
				notificationGALabel = "Service Reminder Notification";
				break;
			
			case EXTRA_INSURANCE_REMINDER_NOTIFICATION :
				toastString = "Time to renew your car insurance!";
				i = getIntentForLauncherName("messages");
				notificationRedirect = true;
				notificationGALabel = "Insurance Reminder Notification";
				break;
			
			case EXTRA_PUC_REMINDER_NOTIFICATION :
				toastString = "Time to renew your Pollution Under Control certificate!";
				i = getIntentForLauncherName("messages");
				notificationRedirect = true;
				notificationGALabel = "PUC Reminder Notification";
				break;
				
				
			case EXTRA_NEW_ADVISOR_CHAT_NOTIFICATION :
				toastString = "Your Service Advisor has a message for you!";
				i = getIntentForLauncherName("live_quote");
				notificationRedirect = true;
				notificationGALabel = "New Live Quote Received";
				break;
				
			case EXTRA_NEW_CEO_CHAT_NOTIFICATION :
				toastString = "Example Motors CEO has a message for you!";
				i = getIntentForLauncherName("ceo_chat");
				notificationRedirect = true;
				notificationGALabel = "New CEO Reply Received";
				break;
			}
    		
    		
			if(notificationRedirect) {
				tracker.send(GATrackerMaps.getNotificationViewEvent(notificationGALabel));
				Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
				// Removing the extra means the next resume with this same Intent, for example on
				// returning from the redirected screen, shows home instead of redirecting again.
				getIntent().removeExtra(EXTRA_NOTIFICATION_TYPE_KEY);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
			else {
				// Normal home refresh: badges, tip box and update check.
				tracker.send(GATrackerMaps.VIEW_HOME);
				TextView t;
				int pos;
								
				// Returns -1 when no tile is configured for this launcher name, which skips the
				// badge.
				pos = StaticConfig.getLaunchButtonPositionFromName("messages");
				if(pos != -1) {
					int numUnread = MessagesData.countUnread(this);
					DatabaseHelper dbHelper = new DatabaseHelper(this);
					// Total is the MessagesData unread count plus the database counts for roles -1
					// and -2; for example 2 + 1 + 0 shows "3".
					numUnread += dbHelper.getUnreadCountForRole(-1) + dbHelper.getUnreadCountForRole(-2);
					
					t = (TextView) launcherButtons.get(pos).findViewById(R.id.tview_notify);
					
						if(numUnread > 0){
							// Concatenation makes a String; setText with a bare int would treat it
							// as a resource id.
							t.setText(numUnread +"");
							t.setVisibility(View.VISIBLE);
						}
						else
							t.setVisibility(View.GONE);
				}
				
				pos = StaticConfig.getLaunchButtonPositionFromName("mycar");
				if(pos != -1) {
					t = (TextView) launcherButtons.get(pos).findViewById(R.id.tview_notify);
					
						// The "!" badge shows only when TYPE_CAR is absent and the own data's
						// "error" field reads DATA_NOT_FOUND.
						if(!MyJSONData.dataFileExists(this, MyJSONData.TYPE_CAR) && (new MyJSONData(this, MyJSONData.TYPE_OWN).fetchData("error"))
			        			.equalsIgnoreCase("DATA_NOT_FOUND")){
							// Text size is set here because this badge shows a mark rather than a
							// count.
							t.setTextSize(14f);
							t.setText("!");
                         	t.setVisibility(View.VISIBLE);
                         }
						else{
							t.setVisibility(View.GONE);
						}
				}
				
				pos = StaticConfig.getLaunchButtonPositionFromName("live_quote");
				if(pos != -1) {
					t = (TextView) launcherButtons.get(pos).findViewById(R.id.tview_notify);
					// This badge counts only role -2 from the database.
					int x = new DatabaseHelper(this).getUnreadCountForRole(-2);
					if(x > 0) {
						t.setText(x +"");
						t.setVisibility(View.VISIBLE);
					}
					else
						t.setVisibility(View.GONE);
				}
				
				tipBoxTitle.setText("Tip of the Day");
		        tipBoxButton1.setText("Read Further");
		        tipBoxButton2.setText("More Tips");
		        
				tips = TooltipsListFragment.getTipsData(this);
								
				// Needs getTipsData to return at least one tip, since nextInt(0) throws.
				tipOnDisplayIndex = new Random().nextInt(tips.length);
		        tipBoxSubtitle.setText(tips[tipOnDisplayIndex].getSubject());
		        tipBoxContent.setText(tips[tipOnDisplayIndex].getBody());
				// Logs the tracker's value for the "&cid" key.
				Log.d(TAG , tracker.get("&cid"));
		        // Update prompt: a stored "latest_version" is compared with the installed
		        // versionCode, and "app_update_reminded_for" makes the dialog appear once per
		        // advertised version.
		        try { 
					MyJSONData ownData = new MyJSONData(this, MyJSONData.TYPE_OWN);
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		        	int versionCode = pInfo.versionCode;
					
		        	final String latestVersionFlag = ownData.fetchData("latest_version");
					// First run with no stored value just records the installed version, so no
					// prompt appears.
					if(latestVersionFlag.equalsIgnoreCase("")){
						MyJSONData.editMyData(this, new String[]{"latest_version"}, new String[]{versionCode + ""}, MyJSONData.TYPE_OWN);
					}
					else if(!latestVersionFlag.equalsIgnoreCase(versionCode + "") &&
							!ownData.fetchData("app_update_reminded_for").equalsIgnoreCase(latestVersionFlag)){
						AlertDialog.Builder bldr = new AlertDialog.Builder(this);
				    	bldr.setTitle("New App Version Available");
				    	bldr.setPositiveButton("Update", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tracker.send(GATrackerMaps.EVENT_HOME_UPDATE_APP);
								// Records the version before leaving for the store, so returning
								// here does not prompt again.
								MyJSONData.editMyData(getApplicationContext(), new String[]{"app_update_reminded_for"}, new String[]{latestVersionFlag}, MyJSONData.TYPE_OWN);
								openStoreListing();
							}
						});
						bldr.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tracker.send(GATrackerMaps.EVENT_HOME_UPDATE_NOT_NOW);
								MyJSONData.editMyData(getApplicationContext(), new String[]{"app_update_reminded_for"}, new String[]{latestVersionFlag}, MyJSONData.TYPE_OWN);
							}
						});
				    	bldr.create().show();
					}
		        } 
		        catch (PackageManager.NameNotFoundException e) {}
			}
    	}
    	
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Returns -1 for views that are not launcher tiles, such as the tip box buttons.
	 */
	private int launcherButtonsIdToIndex(int id) {
		return _launcherButtonIds.indexOf(id);
	}

	@Override
	public void onClick(View v) {

		// Tiles resolve by position; any other view falls through to the tip box buttons.
		int x = launcherButtonsIdToIndex(v.getId()); 	
    	if(x != -1)
    		handleLauncherClick(StaticConfig.getLaunchInfoAtPosition(x),false);
    	else {
    		switch (v.getId()) {
			case R.id.tip_box_button1:
				tracker.send(GATrackerMaps.EVENT_HOME_READ_FURTHER);
				Intent iin= new Intent(this, ContentOnlyFragActivity.class);
				// Both tip buttons open the tooltips launcher; only "Read Further" adds the index
				// of the shown tip.
				iin.putExtra("fragmentLauncher", StaticConfig.getLauncherInfoFromName("tooltips"));	
				iin.putExtra("open_detail_tip_index", tipOnDisplayIndex);
				startActivity(iin);
				break;

			case R.id.tip_box_button2:
				tracker.send(GATrackerMaps.EVENT_HOME_MORE_TIPS);
				iin= new Intent(this, ContentOnlyFragActivity.class);
				iin.putExtra("fragmentLauncher", StaticConfig.getLauncherInfoFromName("tooltips"));
				startActivity(iin);
				
			default:
				break;
			}
    	}	
	}
	
	/**
	 * Ignores a null launcher; isMenuItem only changes which analytics event is sent.
	 */
	private void handleLauncherClick(ConfigInfo.Launcher launcher, boolean isMenuItem){
		if(launcher != null) {
        	tracker.send(GATrackerMaps.getLaunchButtonEvent(launcher, isMenuItem));
        	Intent i;
			switch(launcher.getLaunchType()){
        	// The three screen types share one path because getIntentForLauncherName builds the
        	// right Intent for each.
        	case 35: //content only
			case 21: //content with tabs
        	case 7: //activity
        		i = getIntentForLauncherName(launcher.getName());
        		startActivity(i);
        		break;
        	case 42: //locate picker
        		// The picker type comes back as the request code of onSendResult.
        		MyPickFromActDialogFrag pickerFragDialog = MyPickFromActDialogFrag.newInstance(MyPickFromActDialogFrag.TYPE_LOCATE_LIST_PICKER);
        		pickerFragDialog.show(getSupportFragmentManager(), "locateListPicker");
        		break;
        	default:
        		// Launchers with no screen type are told apart by name; unmatched names do
        		// nothing.
        		if(launcher.getName().equalsIgnoreCase("dealer_facebook_page")){
        			// no page address is configured
        			if(!"".equalsIgnoreCase("")){
        				i = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
        				startActivity(i);
        			}
        		}
        		else if(launcher.getName().equalsIgnoreCase("share_app")){
        			
        			// Opens the system share chooser with a plain-text invitation.
        			Intent sendIntent = new Intent();
        			sendIntent.setAction(Intent.ACTION_SEND);
        			sendIntent.putExtra(Intent.EXTRA_TEXT, "Try the Example Motors Mobile App! It is really cool.\nhttp://dealer-app.example/");
        			sendIntent.setType("text/plain");
        			startActivity(sendIntent);
        			
        		}
        		else if(launcher.getName().equalsIgnoreCase("rate_us")){
        			openStoreListing();
        		}
        		break;
			}
        }
	}
	
	/**
	 * Opens this app's store page. The market: scheme needs a store app to be installed; without
	 * one, ActivityNotFoundException is caught and a toast is shown.
	 */
	private void openStoreListing() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "Please install the Google Play Store and try again!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onSendResult(String result, int requestCode) {
		// Only the locate picker result is handled; other request codes are ignored.
		switch (requestCode) {
		case MyPickFromActDialogFrag.TYPE_LOCATE_LIST_PICKER:
			String uri = "";
			// Result "1", "2" or "3" picks dealer location, fuel station or police station; any
			// other value leaves uri empty and nothing opens.
			if(result.equalsIgnoreCase("1")){
				tracker.send(GATrackerMaps.EVENT_HOME_LOCATE_SERVICE);				
				// The dealer map link comes from configuration.
				uri = StaticConfig.getDealerLocationMapLink();
			}
			else if(result.equalsIgnoreCase("2")){
				tracker.send(GATrackerMaps.EVENT_HOME_LOCATE_FUEL);
				// A geo: URI with a query asks an installed maps app to search for that term.
				uri = "geo:0,0?q=Petrol+Pump";
			}
			else if(result.equalsIgnoreCase("3")){
				tracker.send(GATrackerMaps.EVENT_HOME_LOCATE_POLICE);
				uri = "geo:0,0?q=Police+Station";
			}
			if(!uri.equalsIgnoreCase("")) {
				// Caught when no installed app can handle the URI.
				try{
					startActivity( new Intent( Intent.ACTION_VIEW,Uri.parse(uri)));
				}
				catch(ActivityNotFoundException e){
					Toast.makeText(this, "Please install Google Maps and try again!", Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns null when the name is unknown or its launch type is not 7, 21 or 35, for example the
	 * locate picker type 42.
	 */
	private Intent getIntentForLauncherName(String name){
		Intent i = null;
		ConfigInfo.Launcher l = StaticConfig.getLauncherInfoFromName(name);
		if(l != null)
			switch (l.getLaunchType()) {
			case 7: //activity
				i = new Intent(getApplicationContext(), l.getAssociatedActivity());
				break;
				
			case 21: //content with tabs
	        	i = new Intent(getApplicationContext(),ContentWithTabsActivity.class);
	        	// The tabbed screen gets the tab to open and a value to initialise that tab's
	        	// fragment.
	        	i.putExtra("tabIndex", l.getAssociatedTabID());
	        	i.putExtra("tabFragInitKey", l.getExtraFragmentInitValue());
	        	break;
				
			case 35: //content only
	        	i = new Intent(getApplicationContext(),ContentOnlyFragActivity.class);
	        	// The Launcher object itself travels as an extra, so the target activity reads
	        	// everything from it.
	        	i.putExtra("fragmentLauncher", l);
	        	break;
			}
		return i;
	}
}
