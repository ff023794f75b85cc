/*
 * Checks that storage survives a round trip. A save rotates the previous data.xml into a numbered
 * backup, and onStop mirrors it to private storage. Every listed field of batteries, models,
 * events and places, and every listed setting, reads back as written, and a device id decides the
 * uuid. fields() drives the comparisons by reflection, writing distinct values and listing what
 * each field holds.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.*;

import android.provider.Settings;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** main screen: storage */
@RunWith(RobolectricTestRunner.class)
public class MainStorageTest {
	/** the named fields as text; base > 0 first sets own values */
	static String fields(Object o, String names, int base) throws Exception {
		String b = "";
		for (String n : names.split(" ")) {
			Field f = o.getClass().getDeclaredField(n);
			f.setAccessible(true);
			Class<?> t = f.getType();
			// base rises before each field, so values differ field by field: from base 10, a first
			// int field gets 11, and a double in second place gets 12.25.
			Object v = ++base;
			if (t == double.class) v = base + 0.25;
			if (t == long.class) v = base * 1000L;
			if (t == String.class) v = "t" + base;
			if (t == Date.class) v = new Date(base * 100000L);
			// Boolean fields are flipped from their current value, and an enum takes its second
			// constant.
			if (t == Boolean.class) v = !(Boolean) f.get(o);
			if (t.isEnum()) v = t.getEnumConstants()[1];
			// Only a base above 1 writes; callers pass -99 to read without changing anything,
			// since base stays negative across all the names.
			if (base > 1) f.set(o, v);
			b += n + "=" + f.get(o) + " ";
		}
		return b;
	}

	@Test
	public void saveRotatesBackupStopWritesPrivateCopy() throws Exception {
		AppHost.writeData(MainScreenTest.data());
		ValleVexActivity main = AppHost.start();
		main.sessionCounter = 9;
		// Removing battery 1 and saving with session counter 9 leaves the old content in
		// data_sav9.xml.
		DataStore.instance.akkus.remove(0);
		DataStore.instance.saveDataInteractive(main);
		File dir = AppHost.appDir();
		assertTrue(MainScreenTest.read(dir, "data_sav9.xml").contains("Pack 1"));
		String saved = MainScreenTest.read(dir, "data.xml");
		assertFalse(saved.contains("Pack 1"));
		// onStop copies data.xml into private storage and resets the counter to 0.
		main.onStop();
		assertEquals(saved, MainScreenTest.read(main.getFilesDir(), "data.xml"));
		assertEquals(0, main.sessionCounter);
	}

	@Test
	public void everyStoredFieldSurvivesSaveAndLoad() throws Exception {
		ValleVexActivity main = AppHost.start();
		DataStore d = DataStore.instance;
		String[] names = { "sequence note type active createdAt killDate group category dischargeRate chargeRate startCycles cost",
				"number model type setup buyDate killDate active twoBatteries noBattery cost cells kv cellVoltage mainGear pinion maxRpm minRpm startCycles placeType picturePosted",
				"kind id linkedId modelId capacity date flightTime chargeRate ri note longitude latitude accuracy cost number",
				"sortOrder type rating label longitude latitude accuracy" };
		d.akkus.add(d.newAkku());
		d.models.add(d.newModel());
		d.actions.add(d.newAction());
		d.places.add(d.newPlace());
		String before = "", after = "";
		for (int i = 0; i < 4; i++)
			before += fields(item(d, i), names[i], 10);
		// A place without a rating is dropped on save, so only the first place is read back.
		d.places.add(d.newPlace()); // unrated: not kept
		d.saveData(main, true);
		d.load(main);
		for (int i = 0; i < 4; i++)
			after += fields(item(d, i), names[i], -99);
		assertEquals(before, after);
		assertEquals(1, d.places.size());
	}

	static Object item(DataStore d, int i) {
		return (i == 0 ? d.akkus : i == 1 ? d.models : i == 2 ? d.actions : d.places).get(0);
	}

	@Test
	public void everySettingSurvivesDeviceIdWins() throws Exception {
		ValleVexActivity main = AppHost.start();
		String names = "newsVersion emptyState showPoi loadAll akkuSort registrationCode sessionCounter foldedGroups mapSelection lastStat lowResSlider"
				+ " pilotInfo homepage email pilotPosted allowEmail showPlaces showModels pilotPicturePosted onlineBackup rateDialogShown";
		String before = fields(main, names, 10);
		String uuid = main.uuid = "01234567890123456789012345678901";
		DataStore.saveSettings(main);
		fields(main, names, 50);
		main.uuid = "";
		// Loading restores the values written from base 10 and the saved uuid, undoing the
		// overwrite from base 50.
		DataStore.loadSettings(main);
		assertEquals(before + uuid, fields(main, names, -99) + main.uuid);
		// Once the secure settings hold a device id, loading derives a uuid of at least 30
		// characters that differs from the saved one, and it replaces the uuid even when another
		// is set.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		DataStore.loadSettings(main);
		String device = main.uuid;
		main.uuid = uuid;
		DataStore.loadSettings(main);
		assertTrue(device, device.length() >= 30 && !device.equals(uuid) && device.equals(main.uuid));
	}
}
