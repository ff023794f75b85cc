/*
 * Covers what the main screen does at start: reading the data file from the app directory or its
 * private copy, and the welcome dialog with its demo data and the ways out of it. It also covers
 * the news and rate dialogs recorded in settings.xml, the help and store buttons, and location
 * updates. Each test prepares files or system services before AppHost.start, then inspects the
 * dialog shown, the started intent, the data store or the files written.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.*;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;

/** main screen: start, welcome and demo, news and rate dialogs, links, location */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** model 2; batteries 1 charged, 2-3 flown, 4 inactive; 12 events */
	static String data() {
		String b = "<data><model><id>2</id><active>true</active></model>";
		for (int i = 1; i <= 4; i++)
			b += "<akku><id>" + i + "</id><name>Pack " + i + "</name><active>" + (i < 4) + "</active><capa>2200</capa></akku>";
		// Even events belong to battery 1 and odd ones to battery 2, except i = 11, which is
		// battery 3. Even events below 11 are charges and the rest are flights, so battery 1 ends
		// on a charge. Seconds with three zeros appended give millisecond dates one hour apart.
		for (int i = 0; i < 12; i++)
			b += "<action><akkuid>" + (i > 10 ? 3 : 1 + i % 2) + "</akkuid><modelid>2</modelid><actiontype>" + (i % 2 == 0 && i < 11 ? "Load" : "Flight")
					+ "</actiontype><date>" + (1700000000 + i * 3600) + "000</date></action>";
		return b + "</data>";
	}

	static void privateFile(String name, String text) throws Exception {
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), text.getBytes());
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	static String title() {
		return "" + shadowOf(AppHost.dialog()).getTitle();
	}

	static String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	@Test
	public void externalDataShownScanPanelOnTabs01() throws Exception {
		AppHost.writeData(data());
		ValleVexActivity main = AppHost.start();
		List<String> t = new ArrayList<>();
		AppHost.texts(main.getTabHost().getTabContentView(), t);
		// Battery 4, though inactive, is listed with its capacity.
		assertTrue((t + "").contains("Pack 4 2200mAh"));
		// The scan panel shows only on tabs 0 and 1.
		for (int i = 4; i >= 0; i--) {
			AppHost.tab(main, i);
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, main.findViewById(R.id.llScan).getVisibility());
		}
	}

	@Test
	public void privateCopyNoBatteriesModeOpensModels() throws Exception {
		privateFile("settings.xml", "<data><flightbook>true</flightbook></data>");
		privateFile("data.xml", "<data><model><id>2</id></model></data>"); // none on the card
		ValleVexActivity main = AppHost.start();
		// With no data file in the app directory the private copy is loaded; with flightbook set,
		// the app opens on tab 1 and hides the battery tab.
		assertEquals(1, DataStore.instance.models.size());
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(View.GONE, main.getTabHost().getTabWidget().getChildAt(0).getVisibility());
	}

	@Test
	public void welcomeYesDemoSavesNothingDemoOffLeaves() throws Exception {
		ValleVexActivity main = AppHost.start();
		AppHost.clickYes(AppHost.dialog());
		DataStore d = DataStore.instance;
		// Accepting the welcome dialog loads demo data: 5 batteries, 3 models, 25 events and 2
		// places, each model pictured by the drawable of its number.
		assertEquals("5 3 25 2", d.akkus.size() + " " + d.models.size() + " " + d.actions.size() + " " + d.places.size());
		int[] pictures = { R.drawable.m1, R.drawable.m2, R.drawable.m3 };
		for (ModelEntity m : d.models)
			assertEquals(pictures[m.number - 1], shadowOf(m.getImage()).getCreatedFromResId());
		View off = main.findViewById(R.id.btDemoOff);
		assertEquals(View.VISIBLE, off.getVisibility());
		// While the demo runs, saving writes no data.xml and leaves no save in progress.
		d.saveDataInteractive(main);
		File dir = AppHost.appDir();
		assertFalse(new File(dir, "data.xml").exists() || d.saving);
		// Leaving the demo shows the thanks dialog and writes a data file without the demo
		// batteries.
		off.performClick();
		assertEquals("Thanks ;)", title());
		assertFalse("demo data kept as the user's", read(dir, "data.xml").contains("<akku>"));
	}

	@Test
	public void backLeavesDemo() {
		ValleVexActivity main = AppHost.start();
		AppHost.clickYes(AppHost.dialog());
		// Pressing back on the battery tab ends the demo too and empties the batteries.
		AppHost.<Activity>tab(main, 0).onBackPressed();
		assertEquals("Thanks ;)", title());
		assertEquals(0, DataStore.instance.akkus.size());
	}

	@Test
	public void newsShowsAndIsMarkedSeen() throws Exception {
		AppHost.writeData(data());
		ValleVexActivity main = AppHost.start();
		assertEquals("News", title());
		// Showing the news records version 20 in the private settings.
		assertTrue(read(main.getFilesDir(), "settings.xml").contains("<whatsnew>20</whatsnew>"));
	}

	@Test
	public void rateOnceOpensOwnMarketPage() throws Exception {
		// With the news already seen and a nickname set, the rate dialog appears instead, and
		// askrate is recorded.
		privateFile("settings.xml", "<data><whatsnew>20</whatsnew><nickname>pilot</nickname></data>");
		AppHost.writeData(data());
		ValleVexActivity main = AppHost.start();
		assertEquals("Rate RC-Log", title());
		assertTrue(read(main.getFilesDir(), "settings.xml").contains("<askrate>true</askrate>"));
		AppHost.clickYes(AppHost.dialog());
		// Yes opens the app's own store page.
		assertEquals("market://details?id=net.vallevex.lipo.free", started());
	}

	@Test
	public void helpHeadspeedAndAdFree() {
		ValleVexActivity main = AppHost.start();
		main.findViewById(R.id.btHelp).performClick();
		// The help page address carries the installation's uuid.
		assertEquals("http://www.heli-tools.example/help/?uuid=" + main.uuid, started());
		main.findViewById(R.id.btHeadSpeed).performClick();
		AppHost.clickYes(AppHost.dialog());
		assertEquals("market://details?id=org.rcteam.rcheliheadspeed", started());
		Activity batteries = AppHost.tab(main, 0);
		RoboMenu menu = new RoboMenu();
		batteries.onCreateOptionsMenu(menu);
		batteries.onOptionsItemSelected(menu.findItem(99)); // "Ad-free": only without pro
		AppHost.clickYes(AppHost.dialog());
		assertEquals("market://details?id=net.vallevex.lipo.pro", started());
	}

	@Test
	public void lastFixKeptUpdatesEvery15Minutes() {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ValleVexActivity main = AppHost.start();
		// The last known GPS fix is used at once; latitude 47.5 reads as 47500000 in millionths of
		// a degree.
		assertEquals(47500000, main.currentGeoPoint().getLatitudeE6());
		ShadowLocationManager gps = shadowOf(lm);
		// Start registers exactly one update listener.
		assertEquals(1, gps.getRequestLocationUpdateListeners().size());
		lm.removeUpdates(main.locationListener);
		AppHost.tab(main, 2); // tab change: none within 15 minutes
		assertEquals(0, gps.getRequestLocationUpdateListeners().size());
		// Moving the last request 16 minutes back, past the 15-minute gap, makes the next refresh
		// request updates again.
		main.lastLocationRequest -= 16 * 60000;
		main.refreshLocation();
		assertEquals(1, gps.getRequestLocationUpdateListeners().size());
		lm.removeUpdates(main.locationListener);
		// A forced request registers even within the gap.
		main.requestLocation(true); // forced
		assertEquals(1, gps.getRequestLocationUpdateListeners().size());
		fix.setLatitude(48);
		gps.simulateLocation(fix); // kept
		assertEquals(48000000, main.currentGeoPoint().getLatitudeE6());
	}
}
