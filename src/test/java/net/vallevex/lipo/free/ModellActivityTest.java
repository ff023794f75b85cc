/*
 * Robolectric tests of the models tab, ModellActivity, running inside ValleVexActivity. Each test
 * has start build a data file from model() and event() strings, launch the app, confirm the news
 * dialog and fetch tab 1. The helpers cell, set and menu then drive the model table rows and the
 * form fields. The tests check the figures and pictures in the list, creating, cancelling and
 * editing models, picking and scaling a picture, the row menus of active and inactive models, and
 * how the view dialog hides the batteries tab.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Models tab on a log of models 1 and 2 (active) and 4 (inactive) with their events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native decoder cannot open files on this JVM
public class ModellActivityTest {
	/**
	 * Set by start; after another tab has been shown, m has to be fetched again with AppHost.tab,
	 * as activeModelMenu does.
	 */
	ValleVexActivity main;
	ModellActivity m;

	/**
	 * Values are concatenated without escaping, so names must not contain XML special characters.
	 */
	static String model(int id, String name, boolean active, int startCycles, int cost) {
		return "<model><id>" + id + "</id><name>" + name + "</name><active>" + active + "</active><startcycles>" + startCycles
				+ "</startcycles><cost>" + cost + "</cost></model>";
	}

	/**
	 * Every event uses battery 1; the date is a fixed base plus whole days in milliseconds, and
	 * the day is widened to long before multiplying. The time field is flight seconds: 300+320+280
	 * gives Logo its 00:15:00, and 90900 gives Glider 25:15:00.
	 */
	static String event(int model, String type, int day, int secs, double cost) {
		return "<action><akkuid>1</akkuid><modelid>" + model + "</modelid><actiontype>" + type + "</actiontype><date>" + (1757000000000L + day * 86400000L)
				+ "</date><time>" + secs + "</time><cost>" + cost + "</cost></action>";
	}

	/** starts on the log; the service of model 1 (day 2) stands first in the file */
	void start(boolean battery) throws Exception {
		// Logo starts with 10 cycles and has 3 flights, so 13 are listed. Its costs are 300 + 25.5
		// = 325.5. Only the day 3 flight comes after the day 2 service.
		AppHost.writeData("<data><akkus>" + (battery ? "<akku><id>1</id><name>Pack</name></akku>" : "") + "</akkus><models>"
				+ model(1, "Logo", true, 10, 300) + model(4, "Glider", false, 0, 80) + model(2, "Trainer", true, 0, 150) + "</models><actions>"
				+ event(1, "Service", 2, 0, 25.5) + event(1, "Flight", 1, 300, 0) + event(1, "Flight", 1, 320, 0) + event(1, "Flight", 3, 280, 0)
				+ event(4, "Flight", 1, 90900, 0) + event(2, "Flight", 1, 400, 0) + "</actions></data>");
		main = AppHost.start();
		// A fresh start always shows the news dialog first, and it must be answered before the
		// tabs react.
		AppHost.clickYes(AppHost.dialog()); // News
		// Tab index 1 is the models tab.
		m = AppHost.tab(main, 1);
	}

	List<String> texts(View v) {
		List<String> t = new ArrayList<>();
		AppHost.texts(v, t);
		return t;
	}

	/**
	 * Row 0 of the table is the pilot profile row, so models start at row 1. Column 0 carries the
	 * picture item and column 1 opens the row menu.
	 */
	ModellDrawableTextView cell(int row, int col) {
		return (ModellDrawableTextView) ((TableRow) ((TableLayout) m.findViewById(R.id.modelTable)).getChildAt(row)).getChildAt(col);
	}

	void set(int id, String text) {
		((EditText) m.findViewById(id)).setText(text);
	}

	/**
	 * The idle lets the work posted by the chosen item run before the test checks the result.
	 */
	void menu(int row, int item) {
		cell(row, 1).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(item);
		AppHost.idle();
	}

	/**
	 * Only the bounds are decoded, and the longer side is returned; a 1440x960 picture scaled to
	 * 360 reports 360.
	 */
	static int width(File png) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(png.getPath(), o);
		return Math.max(o.outWidth, o.outHeight);
	}

	@Test
	public void listShowsPictureAndFigures() throws Exception {
		// Writing m2.png before the start gives model 2 its own picture, while the other models
		// fall back to drawables.
		ImageIO.write(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", new File(AppHost.appDir(), "m2.png"));
		start(true);
		// The cost suffix follows the default locale's currency, so the expected texts work on any
		// machine.
		String cost = java.util.Currency.getInstance(java.util.Locale.getDefault()).getSymbol();
		assertEquals(Arrays.asList("New model", "View", "Tap here to create your pilot profile",
				"1 Logo 13 flights, flight time 00:15:00 1 flights since service Costs: 325.5" + cost,
				"2 Trainer 1 flights, flight time 00:06:40 1 flights since service Costs: 150.0" + cost,
				"4 Glider 1 flights, flight time 25:15:00 1 flights since service Costs: 80.0" + cost), texts(m.findViewById(android.R.id.content)));
		// Model 1 has no picture file and shows the heli drawable. The inactive Glider gets the
		// inactive drawable.
		assertEquals(R.drawable.model_heli, shadowOf(cell(1, 0).item.getImage()).getCreatedFromResId());
		assertEquals(90, ((BitmapDrawable) cell(2, 0).item.getImage()).getBitmap().getWidth());
		assertEquals(R.drawable.model_inactive, shadowOf(cell(3, 0).item.getImage()).getCreatedFromResId());
	}

	@Test
	public void newModelSavesEveryField() throws Exception {
		start(true);
		m.findViewById(R.id.btNewmodel).performClick();
		// The proposed number is one above the highest existing id, 4.
		assertEquals("5", ((EditText) m.findViewById(R.id.teId)).getText().toString());
		m.findViewById(R.id.btSelmaingear).performClick();
		// The fourth entry of the main gear list fills in 120.0.
		shadowOf(AppHost.dialog()).clickOnItem(3); // "120 T"
		assertEquals("120.0", ((EditText) m.findViewById(R.id.teMaingear)).getText().toString());
		set(R.id.teName, "Blade");
		set(R.id.teCost, "99.5");
		set(R.id.teStartcycles, "7");
		set(R.id.etModelSetup, "soft");
		set(R.id.etModelKv, "1200");
		set(R.id.etModelCells, "4");
		set(R.id.etCellvoltage, "3.7");
		set(R.id.tePinion, "12");
		set(R.id.teMaxRpm, "3000");
		set(R.id.teMinRpm, "2000");
		((Spinner) m.findViewById(R.id.spPlaceType)).setSelection(3);
		((RadioButton) m.findViewById(R.id.modTwoBat)).setChecked(true);
		((DatePicker) m.findViewById(R.id.dpBuy)).updateDate(2024, 4, 17);
		m.findViewById(R.id.btSavenewakku).performClick();
		// Reloading replaces the in-memory lists, so the checks read what was really written to
		// data.xml.
		DataStore.instance.load(m); // back from data.xml
		ModelEntity e = DataStore.instance.findModel(5);
		assertEquals("Blade 99.5 7 soft 1200 4 3.7 120.0 12 3000 2000 Car true false true",
				e.model + " " + e.cost + " " + e.startCycles + " " + e.setup + " " + e.kv + " " + e.cells + " " + e.cellVoltage + " " + e.mainGear + " "
						+ e.pinion + " " + e.maxRpm + " " + e.minRpm + " " + e.placeType + " " + e.twoBatteries + " " + e.noBattery + " " + e.active);
		assertEquals("2024-05-17", new java.text.SimpleDateFormat("yyyy-MM-dd").format(e.buyDate));
		// The table is rebuilt after saving, and Logo still shows 13 flights, so events are not
		// added a second time.
		assertTrue(texts(m.findViewById(R.id.modelTable)).get(1).startsWith("1 Logo 13 flights")); // figures not counted twice
	}

	@Test
	public void takenNumberCancelAndHeadspeed() throws Exception {
		start(true);
		m.findViewById(R.id.btNewmodel).performClick();
		m.findViewById(R.id.btCancelnewakku).performClick();
		// Cancelling adds nothing: there are still three models and four rows, counting the
		// profile row.
		assertEquals(3, DataStore.instance.models.size());
		assertEquals(4, ((TableLayout) m.findViewById(R.id.modelTable)).getChildCount());
		m.findViewById(R.id.btNewmodel).performClick();
		// Without the headspeed app installed, a dialog titled with its name offers the store page
		// instead.
		m.findViewById(R.id.ibStartheadspeed).performClick(); // not installed: offers the market page
		assertEquals("RC-Heli-Headspeed", texts(AppHost.dialog().getWindow().getDecorView()).get(0));
		set(R.id.teId, "2");
		set(R.id.teName, "Second");
		// Id 2 is already taken, so the model is stored under the next free id, 5, and Trainer
		// stays as it was.
		m.findViewById(R.id.btSavenewakku).performClick();
		assertEquals("Second", DataStore.instance.findModel(5).model);
		assertEquals("Trainer", DataStore.instance.findModel(2).model);
	}

	@Test
	public void pickedPictureIsScaledSavedAndShown() throws Exception {
		start(true);
		m.findViewById(R.id.btNewmodel).performClick();
		m.findViewById(R.id.ibNewModelPicture).performClick();
		// The pick intent is started through the hosting activity, so it is read from main and not
		// from m.
		Intent pick = shadowOf((Activity) main).getNextStartedActivity(); // started through the tab host
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File photo = new File(AppHost.downloadDir(), "photo.png");
		ImageIO.write(new BufferedImage(1440, 960, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The result is handed to the tab directly, with request code 1, as the host would pass it
		// on.
		m.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the tab host hands it on
		File saved = new File(AppHost.appDir(), "m5.png");
		// 1440x960 is scaled so that its longer side becomes 360, and it is saved as m5.png for
		// the new model 5.
		assertEquals(360, width(saved));
		Drawable shown = ((ImageButton) m.findViewById(R.id.ibNewModelPicture)).getDrawable();
		assertEquals(360, ((BitmapDrawable) shown).getBitmap().getWidth());
		m.findViewById(R.id.btSavenewakku).performClick();
		// The new active model takes row 3, ahead of the inactive Glider.
		assertEquals(360, ((BitmapDrawable) cell(3, 0).item.getImage()).getBitmap().getWidth());
	}

	@Test
	public void activeModelMenu() throws Exception {
		start(true);
		cell(1, 1).performClick();
		// Active models get Flight, Service, Edit and Statistics.
		assertArrayEquals(new CharSequence[] { "Flight", "Service", "Edit", "Statistics" }, shadowOf(AppHost.dialog()).getItems());
		shadowOf(AppHost.dialog()).clickOnItem(0);
		// Flight switches to the events tab with the action and the model already chosen.
		assertEquals(2, main.getTabHost().getCurrentTab());
		VorgangActivity ev = VorgangActivity.instance;
		assertEquals("Flight", ((Spinner) ev.findViewById(R.id.spAction)).getSelectedItem().toString());
		assertEquals("1 Logo", ((Spinner) ev.findViewById(R.id.spActionModel)).getSelectedItem().toString());
		ev.findViewById(R.id.btCancelnewakku).performClick();
		// Cancelling the event form leaves the events tab, so the models tab is fetched again.
		m = AppHost.tab(main, 1);
		menu(2, 2);
		assertEquals("Trainer", ((EditText) m.findViewById(R.id.teName)).getText().toString());
		// When editing, the number cannot be changed.
		assertFalse(m.findViewById(R.id.teId).isEnabled());
		m.findViewById(R.id.btCancelnewakku).performClick();
		menu(1, 3);
		// Statistics on row 1 opens tab 3 for model 1.
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertEquals(1, main.statModelNumber);
	}

	@Test
	public void inactiveModelMenuDeletesWithItsEvents() throws Exception {
		start(true);
		cell(3, 1).performClick();
		// Inactive models offer only Edit and Delete.
		assertArrayEquals(new CharSequence[] { "Edit", "Delete" }, shadowOf(AppHost.dialog()).getItems());
		shadowOf(AppHost.dialog()).clickOnItem(1);
		AppHost.clickYes(AppHost.dialog());
		assertNull(DataStore.instance.findModel(4));
		// Deleting takes the model's single flight along, so six events become five, and the saved
		// file keeps no trace of the model.
		assertEquals(5, DataStore.instance.actions.size());
		for (LogEntry e : DataStore.instance.actions) assertNotEquals(4, e.modelId);
		String xml = new String(Files.readAllBytes(new File(AppHost.appDir(), "data.xml").toPath()), "UTF-8");
		assertFalse(xml.contains("<modelid>4<") || xml.contains("Glider"));
		assertEquals(3, ((TableLayout) m.findViewById(R.id.modelTable)).getChildCount());
	}

	@Test
	public void viewDialogHidesAndShowsBatteriesTab() throws Exception {
		// Started without a battery, so hiding the batteries tab is allowed.
		start(false);
		View batteries = main.getTabWidget().getChildAt(0);
		m.findViewById(R.id.ibModelProp).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals(View.GONE, batteries.getVisibility());
		// Resetting the flag and reloading proves that the choice was written to the settings.
		main.emptyState = false;
		DataStore.loadSettings(main);
		assertTrue(main.emptyState);
		m.findViewById(R.id.ibModelProp).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(1);
		assertEquals(View.VISIBLE, batteries.getVisibility());
		DataStore.loadSettings(main);
		assertFalse(main.emptyState);
		// Once a battery exists, hide leaves the tab visible.
		DataStore.instance.akkus.add(DataStore.instance.newAkku()); // with a battery "hide" does nothing
		m.findViewById(R.id.ibModelProp).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, batteries.getVisibility());
	}
}
