/*
 * Runs the main screen of a battery and flight log: a five-tab host whose static instance and
 * tabHost are read by the tab activities and by static helpers. onCreate loads settings and data
 * into the shared DataStore, works out whether the pro features are unlocked, builds the tabs,
 * wires the buttons and shows at most one startup dialog. QR scans started by startScan come back
 * through onActivityResult, which parses the code and sends it to the battery editor, the event
 * screen or an import. onStart locks the screen orientation and starts a throttled GPS request.
 * onStop saves pending data and settings, removes the GPS listener and restores the orientation.
 */
package net.vallevex.lipo.free;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ValleVexActivity extends TabActivity {

	/**
	 * Shared with other classes and set in onCreate. It stays null until the SD card check passes.
	 * Its tab indices are fixed by the order tabs are added: 0 batteries, 1 models, 2 events, 3
	 * statistics, 4 maps.
	 */
	public static TabHost tabHost; 
	
	/**
	 * Assigned in onCreate only after the SD card check. setScanPanelVisible does nothing while it
	 * is null, and startScan and onActivityResult read values through it.
	 */
	public static ValleVexActivity instance;
	
	/** set when the orientation is locked in onStart; a new onCreate within 2 seconds counts as a quick restart */
	private static Date lastStartTime = null;
	/**
	 * Set to true in onCreate when the new start follows the orientation lock by less than 2000
	 * ms. While it is true, onStart does not lock or save the orientation.
	 */
	private static boolean recentlyRestarted = false;
	
	/**
	 * The orientation that was requested before onStart locked it. onStop restores it unless a
	 * scanner launch is pending.
	 */
	private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	// a LocationListener instance
	LocationManager locationManager;
	
	/**
	 * Set by startScan so that leaving for and coming back from the scanner neither restores nor
	 * relocks the orientation. onCreate and onStart clear it.
	 */
	private boolean installPending = false;
	
	/**
	 * Stays null unless a banner is created, so updateScanPanel and onDestroy check it before use.
	 */
	private com.google.ads.AdView adView = null;
	
	/**
	 * The newest fix passed to storeLocation. currentGeoPoint returns null while no fix exists.
	 */
	Location lastLocation = null;
	
	/**
	 * Time in epoch milliseconds of the last GPS request. Zero makes the next requestLocation call
	 * issue a request.
	 */
	protected long lastLocationRequest = 0L;
	
	/**
	 * Added to the LocationManager by requestLocation and removed in onStop.
	 */
	LocationListener locationListener = new LocationUpdateListener(this);
	
	private int selectedIndex = -1;
	
	/**
	 * True when the pro package is installed or a key file named after uuid exists. While it is
	 * true, showSupportDialog shows nothing.
	 */
	public boolean proUnlocked = false;
	
	/**
	 * The last visibility passed to updateScanPanel. A null argument leaves it unchanged.
	 */
	private boolean scanPanelVisible = true;
	
	// external interface for translated resources:
	private Resources resources = null; 
	
	public boolean debugMode = false;
	
	/**
	 * onCreate only ever clears this, when batteries exist. While it is true, the battery tab is
	 * hidden and scanned battery numbers are treated as model numbers.
	 */
	public Boolean emptyState = false;
	public boolean demoMode = false;
	
	public int newsVersion = 0; // last version of RC-Log news seen
	
	/**
	 * When true, onCreate skips the welcome, news and rating dialogs.
	 */
	private boolean skipStartupDialogs = false;
	
	/**
	 * Appended to the online help address and used as the file name of the pro key file.
	 */
	public String uuid = "";
	
	/**
	 * A length over 2 counts as registered for the startup dialog rules.
	 */
	public String registrationCode = "";
	
	protected int akkuSort = 1;
	
	public int sessionCounter = 1; // incremented (mod 10) after each save in onStop
 	
	public Boolean showPoi = false;
	public String foldedGroups = "";
	public String mapSelection = "";
	public int lastStat = 0;
	
	public Boolean lowResSlider = false;
	public Boolean loadAll = false;
	public boolean useMap2Script = false;
	public Boolean allowEmail = true;
	public Boolean pilotPosted = false;
	public String email = "";
	public Boolean showPlaces = true;
	public Boolean showModels = true;
	public String pilotInfo = "";
	public String homepage = "";
	public Boolean pilotPicturePosted = false;
	public int statAkkuNumber = -1;
	public Boolean onlineBackup = true;
	
	protected int statModelNumber = -1;
	
	public Boolean rateDialogShown = false;
	
	/**
	 * Tab 0 or 1 with the panel enabled shows both the scan panel and the ad. Tab 2 hides both.
	 * Tabs 3 and 4 hide the panel but show the ad whatever the flag says. For example, calling
	 * updateScanPanel(false) on tab 4 hides the panel and keeps the banner visible.
	 */
	void updateScanPanel(Boolean enabled) {
		// Returns without storing the flag if the layout holding llScan is not set yet.
		View v = findViewById(R.id.llScan);
		if (v!=null) {
			if (enabled != null) {
				scanPanelVisible = enabled;
			}
			if (scanPanelVisible && tabHost.getCurrentTab() < 2) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
			
			if (adView != null) {
			
				if (scanPanelVisible && tabHost.getCurrentTab() < 2) {
					adView.setVisibility(View.VISIBLE);
				} else {
					if (tabHost.getCurrentTab() > 2) { 
						adView.setVisibility(View.VISIBLE);
					} else {
						adView.setVisibility(View.GONE);
					}
				}
			
			}
		}
	}
	
	/** open marketplace for the headspeed app */
	void openHeadspeedMarket() {
		// Any failure to start the store activity is swallowed, so nothing happens when no store
		// app is present.
		Uri uri = Uri.parse("market://details?id=org.rcteam.rcheliheadspeed");
	    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		try { startActivity(goMarket);
		} catch (Exception e) {}
	}
	
	/**
	 * Static entry point for the tab activities; it forwards to the live instance.
	 */
	public static void setScanPanelVisible(boolean visible) {
		if (instance != null) {
			instance.updateScanPanel(visible);
		}
	}
	
	/**
	 * Gets Resources on the first call and caches it. A null string is replaced by "res: "
	 * followed by the numeric id.
	 */
	public final String resString(int id) {		
		if (resources == null) { resources = getResources(); }
		String s = resources.getString(id);
		if (s == null) { s = "res: " + id; }
		return s;
	}

	/** launch the headspeed app if installed, else offer to install it */
	protected final void launchHeadspeedApp() {
		// Checks the installed packages for the headspeed app and starts its named activity
		// directly. Only when the package is missing does it ask whether to install it. Every
		// exception is swallowed, so a failed launch stays silent.
		try {
			/* search for package */
			String targetPackage = "org.rcteam.rcheliheadspeed";
			List<PackageInfo> packages = getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo pi : packages) {
				if (pi.packageName.equals(targetPackage)) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setClassName(targetPackage,
							"org.rcteam.rcheliheadspeed.RcTools2Activity");
					startActivity(i);
					return;
				}
			}

			/* offer installation */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("RC-Heli-Headspeed");
			builder.setMessage(getResources().getString(
					R.string.instHeadspeed));
			builder.setPositiveButton(R.string.Yes,
					new ValleVexResetDialogListener(this));
			builder.setNegativeButton(R.string.No,
					new ValleVexNoOpDialogListener(this));
			builder.show();
		} catch (Exception e) {
		}
	}

	/** open help page in browser */
	public final void openHelp(String page) {
		// Languages starting with "de" get the German page and all others the English page. page
		// is appended as given, so openHelp("#scan") opens the chosen page followed by "#scan".
		try {
			Uri uri = null;
			Locale locale = Locale.getDefault();
			String address;
			String Lang = locale.getLanguage().toLowerCase();
			if (Lang.startsWith("de")) {
	    		address = "http://www.lipo-log.example/hilfe/help_de.html" + page;
			} else {
				address = "http://www.lipo-log.example/hilfe/help_en.html" + page;}
			uri = Uri.parse(address);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception E) {}
	}
	
	/** request most accurate position once */
	public final void requestLocation(boolean forceNew) {
		// The timestamp is updated before requestLocationUpdates runs, so a request that throws
		// still blocks new requests for 15 minutes. With minTime and minDistance at 0, the
		// listener gets every GPS update until onStop removes it.
		if (locationManager != null) {
			try {
				if (forceNew) { lastLocationRequest = 0L; }
				// 15 * 60000 = 900000 ms. A request made 10 minutes ago blocks this one, while one
				// made 16 minutes ago lets it through.
				if (System.currentTimeMillis()-lastLocationRequest > 15*60000) { //15 minutes
					lastLocationRequest = System.currentTimeMillis();
					locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				}
			} catch (Exception E) {
				
			}
		}
	}

	/** cache received locations */
	protected final boolean storeLocation(Location loc) {
		// A null fix leaves the previously cached location in place and returns false.
		if (loc == null) {
			return false;
		} else {
			lastLocation = loc;
			return true;
		}
	}	
	
	/** launch QR-Code scanner, offering to install it if missing */
	public final void startScan() {
		// installPending must be set before the scanner activity starts so that onStop and onStart
		// skip the orientation handling. The scan result comes back through onActivityResult.
		IntentIntegrator ScanIntegrator = new IntentIntegrator(instance);
		installPending = true;
		ScanIntegrator.setMessage(getResources().getString(R.string.installscanner));
		ScanIntegrator.setButtonYes(getResources().getString(R.string.Yes));
		ScanIntegrator.setButtonNo(getResources().getString(R.string.No));
		ScanIntegrator.initiateScan();
		// return from scan. see: onActivityResult
	}
	
	/** open online help in browser */
	protected final void openOnlineHelp() {
		try {
			Uri uri = Uri.parse("http://www.heli-tools.example/help/?uuid=" + uuid);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception E) {}
	}
	
	/** request a location update unless one was requested within the last 15 minutes */ 
	public final void refreshLocation() {
		// Same as requestLocation(false): the 15-minute throttle is not bypassed.
		requestLocation(false);
	}
	
	/**
	 * Which action follows a Yes is left to ValleVexConfirmDialogListener.
	 */
	public final void showSupportDialog() {
		if (proUnlocked == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Support the App");
			builder.setMessage(getResources().getString(R.string.noAdd));
			builder.setPositiveButton(R.string.Yes, new ValleVexConfirmDialogListener(this));
			builder.setNegativeButton(R.string.No, new NoOpDialogListener(this));
			builder.show();
		}
	}
	
	/** show dialog: disable demo mode */
	public final void disableDemo() {
		// The demo button is hidden on every call. The reset, save, statistics update and thanks
		// dialog run only while demoMode is set, and the flag is cleared first, so later calls
		// only hide the button. Any exception is shown as a toast.
		try {
    		View btDemoOff = findViewById(R.id.btDemoOff);
    		if (btDemoOff != null) {
    			btDemoOff.setVisibility(View.GONE);
    		}
			if (demoMode) {
				demoMode = false;
				DataStore.instance.initLists();				
				DataStore.instance.saveDataInteractive(this);
				DataStore.instance.updateStatistics();
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("Thanks ;)");
	    		builder.setMessage(getResources().getString(R.string.demooff));
				builder.setPositiveButton(R.string.ok, new ValleVexDismissListener(this));
				builder.show();
			}
		} catch (Exception E) {
			Toast.makeText(getApplicationContext(), E.getMessage(), Toast.LENGTH_LONG).show();
		}
	};
	
	/** open marketplace for add-on app */
	public final void openProMarket() {
		Uri uri = Uri.parse("market://details?id=net.vallevex.lipo.pro");
	    Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
		try { startActivity(goMarket);
		} catch (ActivityNotFoundException e) {}
	}

	/** open marketplace for self app */
	public final void openFreeMarket() {
		Uri uri = Uri.parse("market://details?id=net.vallevex.lipo.free");
	    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		try { startActivity(goMarket);
		} catch (ActivityNotFoundException e) {}
	}
	
	/**
	 * Converts degrees to integer microdegrees, and the cast cuts off the fraction: a latitude of
	 * 48.1234567 becomes 48123456.
	 */
	public final GeoPoint currentGeoPoint() {
		if (lastLocation == null) { return null; }
		return new GeoPoint(
			      (int) (lastLocation.getLatitude() * 1E6), 
			      (int) (lastLocation.getLongitude() * 1E6));		
	}
	
	/**
	 * Accepts three code forms after lowercasing. "A12" or "a12,x" selects battery 12, and "m7"
	 * selects model 7. A code with exactly six comma-separated fields, group, category, charge
	 * rate, note, start cycles and number, selects or imports the battery with that number. A
	 * parse error is swallowed and leaves both ids at 0, which ends in the invalid-code toast.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returns null for results that are not from the scanner, so those results are ignored.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			// handle scan result
			String scanContent = "";
			int selectedAkkuId = 0; 
			int selectedModelId = 0; 
			try {
				scanContent = scanResult.getContents();
				if (scanContent != null) {
					scanContent = scanContent.toLowerCase();
				} else {
					scanContent = "";
				}
				if (scanContent.startsWith("a")) {
					if (scanContent.contains(",")) {
						String[] segments = scanContent.split(",");
						scanContent = segments[0];
					}
					String cidString = scanContent.substring(1);
					selectedAkkuId = Integer.parseInt(cidString);
				} else if (scanContent.startsWith("m")) {
					String cidString = scanContent.substring(1);
					selectedModelId = Integer.parseInt(cidString);
				} else if (scanContent.contains(",")) {
					String[] segments = scanContent.split(",");
					if (segments.length == 6) {
						// The sixth field is the battery number, which is matched against
						// sequence.
						int id = Integer.parseInt(segments[5]);
						selectedAkkuId = id;
						Flight akku = null;
						for (Flight a : DataStore.instance.akkus) {
							if (a.sequence == id) {
								akku = a;
								break;
							}
						}
						// A battery is imported only when its number is positive and not already
						// stored. The import opens its editor on tab 0 and returns before the
						// routing below. A known number falls through with selectedAkkuId set.
						if (akku == null && id > 0) {
							// import akku from the scanned code
							Flight imp = DataStore.instance.newAkku();
							imp.sequence = id;
							imp.group = Integer.parseInt(segments[0]);
							imp.category = Integer.parseInt(segments[1]);
							imp.chargeRate = Integer.parseInt(segments[2]);
							imp.note = segments[3];
							imp.startCycles = Integer.parseInt(segments[4]);
							DataStore.instance.akkus.add(imp);
							tabHost.setCurrentTab(0);
							// mark akku selected w/o action
							AkkusActivity.instance.showEditor(id);
							return;
						}						
					} 
				}
			} catch (Exception E) {}
			// While no batteries exist, a scanned battery number 5 becomes model 5, with battery
			// 0.
			if (instance.emptyState && selectedAkkuId > 0) {
				// scanned akku number is used as model number
				selectedModelId = selectedAkkuId;
				selectedAkkuId = 0;
			}
			// On the events tab the scan only preselects the spinners. Elsewhere, an active
			// battery whose mode is Load opens a Flight event and any other mode opens a Load
			// event. An unknown or inactive battery opens its editor on tab 0.
			if (selectedAkkuId > 0)  {
				// akku scanned
				if (tabHost.getCurrentTab() == 2) {
					VorgangActivity.selectScannedInSpinners(selectedAkkuId, selectedModelId);
				} else {
					Flight a = null;
					for (Flight z : DataStore.instance.akkus) {
						if (z.sequence == selectedAkkuId) {
							a = z;
							break;
						}
					}
					if (a!= null  && a.active) {
						if (a.mode == ActionType.Load) {
							VorgangActivity.getInstance().openNewEvent(selectedAkkuId, selectedModelId, ActionType.Flight);
						} else {
							VorgangActivity.getInstance().openNewEvent(selectedAkkuId, selectedModelId, ActionType.Load);
						}
					} else {
						if (AkkusActivity.instance != null) {
							tabHost.setCurrentTab(0);
							AkkusActivity.instance.showEditor(selectedAkkuId);
						}
					}
				}
				
			} else if (selectedModelId > 0) {
				// model scanned
				if (tabHost.getCurrentTab() == 222) {
					VorgangActivity.selectScannedInSpinners(selectedAkkuId, selectedModelId);
				} else {
					// A model number that matches no stored model does nothing and shows no toast.
					ModelEntity model = null;
					for (ModelEntity m : DataStore.instance.models) {
						if (m.number == selectedModelId) {
							model = m;
							break;
						}
					}
					if (model != null) {
						VorgangActivity.getInstance().openNewEvent(selectedAkkuId, selectedModelId, ActionType.Flight);
					}
				}
			} else {
				// Reached whenever neither id is positive, including after a parse failure or a
				// code like "a0".
				Toast.makeText(
	    				getApplicationContext(),
	    				"QR:" + scanContent + " " + resString(R.string.invalidcode),  Toast.LENGTH_LONG
	    				).show();
			}
		}
	}

	/**
	 * In demo mode Back leaves demo mode, through the dialog, and does not close the activity.
	 */
	public void onBackPressed() {
		if (demoMode) {
			disableDemo();
		} else {
			super.onBackPressed();
		}
	}
		
    // onCreate action on starting up this activity     
	@Override  
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);

    	// Compares this start with the time onStart last locked the orientation. A lock at t
    	// followed by onCreate at t + 1500 ms marks a quick restart.
    	Date now = new Date();
    	if (lastStartTime != null) {
    		if (now.getTime() - lastStartTime.getTime() < 2000) {
    			recentlyRestarted = true;
    		}
    	}
    	
    	  // check external storage -> app without SD card is useless
        if( !Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
            // Without mounted storage the rest of onCreate is skipped, so no layout, tabs or
            // instance are set up by this call.
            Toast.makeText(this, "Need SD Card closing app", Toast.LENGTH_LONG).show();
            moveTaskToBack(true);
        } else {
        	
        	// step 1: prepare layout
        	setContentView(R.layout.main);
        	
        	// Cleared before any start of this activity can see a leftover scanner flag.
        	installPending = false;
			instance = this;
        	
        	// step 2: initialize data-store
			if (DataStore.instance == null) { 
				// DataStore is static, so its data survives when this activity is recreated.
				DataStore.instance  = new DataStore();
			}
			
			// Runs before the key file check, which builds its path from instance.uuid.
			DataStore.loadSettings(this);
			
			// detect pro-version
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
			for (PackageInfo pi : packages) {
				if (pi.packageName.equals("net.vallevex.lipo.pro")) {
					proUnlocked = true;
					break;
				}
			}

			if (proUnlocked == false) {
				String sdCardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				String fname = sdCardRootPath+"/Android/data/net.vallevex.lipo/files/" + instance.uuid + ".key";
				File sdImageFile = new File(fname);
				if (sdImageFile.exists()) {
					proUnlocked  = true;
				}
			}

			// Data is loaded only after proUnlocked has been decided.
			DataStore.instance.load(this);
			
			if (DataStore.instance.akkus.size()>0) {
				emptyState = false;
			}
			
			Resources res = getResources(); // Resource object to get Drawables
			// The order of addTab calls below fixes the indices used elsewhere: 0 batteries, 1
			// models, 2 events, 3 statistics, 4 maps.
			tabHost = getTabHost();  // The activity TabHost
			TabHost.TabSpec spec;  // Resusable TabSpec for each tab
			Intent intent;  // Reusable Intent for each tab
			
			// Create an Intent to launch an Activity for the tab (to be reused)
			intent = new Intent().setClass(this, AkkusActivity.class);
			// Initialize a TabSpec for each tab and add it to the TabHost
			spec = tabHost.newTabSpec("akku").setIndicator(resString(R.string.akkus), res.getDrawable(R.drawable.ic_tab_akku)).setContent(intent);
			tabHost.addTab(spec);
			
			// Do the same for the other tabs
			intent = new Intent().setClass(this, ModellActivity.class);
			spec = tabHost.newTabSpec("model").setIndicator(resString(R.string.models), res.getDrawable(R.drawable.ic_tab_model)).setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(this, VorgangActivity.class);
			spec = tabHost.newTabSpec("action").setIndicator(resString(R.string.events), res.getDrawable(R.drawable.ic_tab_action)).setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(this, StatActivity.class);
			spec = tabHost.newTabSpec("stat").setIndicator(resString(R.string.statistic), res.getDrawable(R.drawable.ic_tab_stat)).setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(this, MapsActivity.class);
			spec = tabHost.newTabSpec("maps").setIndicator(resString(R.string.maps), res.getDrawable(R.drawable.ic_tab_maps)).setContent(intent);
			tabHost.addTab(spec);

			// Selecting tab 2 makes the TabHost start the events tab's activity even when another
			// tab ends up selected.
			tabHost.setCurrentTab(2);
			
			// With no batteries, the battery tab is hidden and the models tab is shown. Otherwise
			// the battery tab opens first.
			if (emptyState) {
				tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
				tabHost.setCurrentTab(1);
			} else {
				tabHost.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);
				tabHost.setCurrentTab(0);
			}
			
			// The listener is attached after the initial tab selection, so those setCurrentTab
			// calls never reach it.
			tabHost.setOnTabChangedListener(new ValleVexTabChangeListener(this));
			
			Button btScan = (Button) findViewById(R.id.btScan); btScan.setOnClickListener(new ValleVexMainClickListener(this));
			
			ImageButton btHeadSpeed = (ImageButton) findViewById(R.id.btHeadSpeed); btHeadSpeed.setOnClickListener(new ValleVexFirstButtonListener(this));
			Button btDemoOff = (Button) findViewById(R.id.btDemoOff); btDemoOff.setOnClickListener(new ValleVexSecondButtonListener(this));
			
			ImageButton btHelp = (ImageButton) findViewById(R.id.btHelp); btHelp.setOnClickListener(new ValleVexSafeButtonListener(this));
			
			// Must run after the tabs exist, because it reads the current tab.
			updateScanPanel(true);

			// show dialog if needed			
			try {
				if (skipStartupDialogs == false) {
					
					// The welcome dialog shows in demo mode, or when there are no batteries, no
					// models and a registration code of at most 2 characters.
					if (demoMode || (DataStore.instance.akkus.size()<=0 && DataStore.instance.models.size()<=0 && instance.registrationCode.length()<=2)) {
						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setTitle("Welcome");
						b.setMessage(getResources().getString(R.string.welcome));
						b.setPositiveButton(R.string.Yes,  new DemoOffDialogListener(this));
						b.setNegativeButton(R.string.No, new DemoDisableListener(this));
						b.show();
					} else {
						// newsVersion is saved before the dialog shows, so the news appears once
						// even if the dialog is dismissed.
						if (newsVersion < 20) {
							newsVersion = 20;
			        		DataStore.saveSettings(this);
							AlertDialog.Builder news = new AlertDialog.Builder(this);
							news.setTitle("News");
							news.setMessage(getResources().getString(R.string.news));
							news.setPositiveButton(R.string.ok,  new ValleVexIgnoreListener(this));
							news.create().show();
						} else if (rateDialogShown==false && instance.registrationCode.length()>2 && DataStore.instance.akkus.size()>3 && DataStore.instance.actions.size()>10) {
							rateDialogShown = true;
			        		DataStore.saveSettings(this);
							AlertDialog.Builder news = new AlertDialog.Builder(this);
							news.setTitle("Rate RC-Log");
							news.setMessage(getResources().getString(R.string.pleaseRate));
							news.setPositiveButton(R.string.Yes,  new ValleVexCloseListener(this));
							news.setNegativeButton(R.string.No, new ValleVexNoopDialogListener(this));
							news.create().show();
						}
					}
				}
			} catch (Exception E) {
				Toast.makeText(getApplicationContext(), E.getMessage(), Toast.LENGTH_LONG).show();
			}
				
			

			// show add only if version without support not started before
			// (avoid false clicks)
			if (proUnlocked == false) {
				if (proUnlocked) {

					 if (DataStore.instance.akkus.size()>0 || DataStore.instance.models.size()>0 || instance.registrationCode.length()>2) {
		            // Create the adView
		            adView = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		            // Initiate a generic request to load it with an ad
		            com.google.ads.AdRequest adRequest = new com.google.ads.AdRequest();
		            // The keywords are three fixed terms plus each stored model's name and place
		            // type.
		            adRequest.addKeyword("rc");
		            adRequest.addKeyword("battery");
		            adRequest.addKeyword("lipo");
		            for (ModelEntity m : DataStore.instance.models) {
		            	adRequest.addKeyword(m.model);
		            	adRequest.addKeyword(m.placeType.toString());
		            }
		            adView.loadAd(adRequest);
		            LinearLayout layout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		            // Add the adView to it
		            layout.addView(adView);
        	}
      			}
			}
						
        }

    } 
    
    @Override
    public void onDestroy() { 
		// The banner is released before the superclass tears down the activity.
		if (adView != null) {	    	// Destroy the AdView.
			adView.destroy();
		}
        super.onDestroy();  
    } 

      

    @Override
    public void onStart() {
        super.onStart();  
        try {
	        // lock the current screen orientation
	        if (installPending == false && recentlyRestarted == false) {
	        	// The orientation is locked to whatever is current. Square or undefined
	        	// configurations get the NOSENSOR mode.
	        	savedOrientation = getRequestedOrientation();
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
				lastStartTime = new Date();
			}
	        // Cleared here so the next ordinary start locks the orientation again.
	        installPending = false;
	        if (locationManager == null) { locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); }
	        Location t = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if (t != null) {
	        	// The cached GPS fix gets the current time as its timestamp before it is stored.
	        	t.setTime(System.currentTimeMillis());
	        }
	        this.storeLocation(t); 
	    	// onStop removes the listener, so a restart within 15 minutes of the last request adds
	    	// no listener here.
	    	requestLocation(false); // only if more than 15 minutes old
        } catch (Exception E) {
        	Toast.makeText(this, E.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop()  {
        super.onStop();
        try {
        	// Data is written only when DataStore flagged pending changes. The session counter
        	// then wraps from 9 to 0.
        	if (DataStore.instance.saving) {
	        	DataStore.instance.saveData(this, false);
				sessionCounter  = (sessionCounter + 1) % 10;
	        	DataStore.instance.saving = false;
        	}
        	// Settings are written on every stop, after the counter has changed.
        	DataStore.saveSettings(this);
        	if (this.locationManager != null) { // stop listening for gps updates 
        		locationManager.removeUpdates(locationListener); 
        	}
        	if (installPending == false) {
        		// While a scanner launch is pending, the lock stays in place for the return.
        		setRequestedOrientation(savedOrientation);
        	}
        } catch (Exception E) {
        	Toast.makeText(this, E.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
       
}
