/*
 * Robolectric tests of the batteries tab. Each writes a data file, starts the app and drives the
 * tab through its views and dialogs. start() seeds four batteries, one model and a fixed history
 * of actions dated back from NOW, so the expected ages, cycle counts and charge levels follow from
 * that history. The helpers find a battery's row by its sequence number, open its menu by clicking
 * the text cell and pick list items. Tests check both the screen and DataStore.instance, and some
 * restart the app to check what was saved to data.xml or settings.xml.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Batteries tab: list, editor, menu, sort / fold. */
@RunWith(RobolectricTestRunner.class)
public class AkkusTest {
	/**
	 * NOW lies one minute before the class loads; an action daysAgo days back is dated NOW -
	 * daysAgo * DAY.
	 */
	static final long NOW = System.currentTimeMillis() - 60000, DAY = 86400000L;

	/**
	 * Builds one battery element in the data file format; c goes into discrate and start into
	 * startcycles.
	 */
	static String akku(int id, String name, boolean active, int capa, int cells, int c, int start) {
		return "<akku><id>" + id + "</id><name>" + name + "</name><active>" + active + "</active><capa>" + capa + "</capa><cells>"
				+ cells + "</cells><discrate>" + c + "</discrate><startcycles>" + start + "</startcycles></akku>";
	}

	/**
	 * Builds one action on model 1, the only model; id2 is the linked battery, 0 for none.
	 */
	static String act(int id, int id2, String kind, int capa, int daysAgo) {
		return "<action><akkuid>" + id + "</akkuid><akkuid2>" + id2 + "</akkuid2><modelid>1</modelid><actiontype>" + kind
				+ "</actiontype><capa>" + capa + "</capa><date>" + (NOW - daysAgo * DAY) + "</date></action>";
	}

	/** 1 charged, 2 empty (as the linked battery of a flight), 4 stored, 7 inactive; News dismissed */
	static ValleVexActivity start() throws Exception {
		// The batteries are written in the order 2, 1, 4, 7, which the sort test relies on;
		// battery 2's newest action is the flight 3 days ago in which it is the linked battery of
		// 7.
		AppHost.writeData("<data><akkus>" + akku(2, "B", true, 2200, 3, 20, 5) + akku(1, "A", true, 2200, 3, 25, 10)
				+ akku(4, "D", true, 5000, 6, 30, 0) + akku(7, "O", false, 1000, 2, 15, 50)
				+ "</akkus><models><model><id>1</id><name>H</name><active>true</active></model></models><actions>"
				+ act(7, 0, "Load", 500, 21) + act(7, 1, "Flight", 0, 20) + act(1, 0, "Load", 1800, 9)
				+ act(4, 0, "Store", 2000, 8) + act(2, 0, "Load", 1000, 6)
				+ act(4, 0, "Load", 1000, 5) + act(4, 0, "Store", 500, 4) + act(7, 2, "Flight", 0, 3) + "</actions></data>");
		ValleVexActivity main = AppHost.start();
		// Dismisses the first dialog after the start with its positive button.
		AppHost.clickYes(AppHost.dialog());
		return main;
	}

	static List<String> texts(View v) {
		List<String> t = new ArrayList<>();
		AppHost.texts(v, t);
		return t;
	}

	static TableLayout table(AkkusActivity a) {
		return (TableLayout) a.findViewById(R.id.akkusTable);
	}

	/** the icon (0) or text (1) view of a battery's row */
	static AkkuView cell(AkkusActivity a, int seq, int col) {
		for (int i = 0; i < table(a).getChildCount(); i++) {
			View row = table(a).getChildAt(i);
			// Children that are not TableRows are skipped; column 1 is the text view whose akku
			// carries the sequence number.
			if (row instanceof TableRow && ((AkkuView) ((TableRow) row).getChildAt(1)).akku.sequence == seq)
				return (AkkuView) ((TableRow) row).getChildAt(col);
		}
		// null when no row shows that battery, which the delete test checks.
		return null;
	}

	static AlertDialog menu(AkkusActivity a, int seq) {
		// Clicking the text cell opens the battery's menu, which is then the latest dialog.
		cell(a, seq, 1).performClick();
		AppHost.idle();
		return AppHost.dialog();
	}

	static void pick(AlertDialog d, int item) {
		shadowOf(d).clickOnItem(item);
		AppHost.idle();
	}

	static EditText field(AkkusActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void rowShowsIconByStateAndTheReplayedNumbers() throws Exception {
		AkkusActivity a = AppHost.tab(start(), 0);
		// A: load 9 days ago, 10 start cycles + 1 = 11, and 1800 of 2200 mAh gives 81%. B: 5 + 1 =
		// 6 cycles and 1000 of 2200 gives 45%, aged by the flight 3 days ago.
		assertEquals("A 2200mAh 3s25C 9 days Cycles: 11 Charged: 1800mAh 81%", cell(a, 1, 1).getText().toString().replace('\n', ' '));
		assertEquals("B 2200mAh 3s20C 3 days Cycles: 6 Charged: 1000mAh 45%", cell(a, 2, 1).getText().toString().replace('\n', ' '));
		// a first store counts, a load after a store adds to it, a store right after a load counts not;
		// a second replay gives the same
		for (int i = 0; i < 2; i++, DataStore.instance.updateStatistics())
			assertEquals("D 5000mAh 6s30C 4 days Cycles: 1 Charged: 3000mAh 60%", cell(a, 4, 1).getText().toString().replace('\n', ' '));
		// Expected icons by state: charged, empty, stored, inactive.
		int[] seqs = { 1, 2, 4, 7 }, icons = { R.drawable.akku_full, R.drawable.akku_empty, R.drawable.akku_store, R.drawable.akku_inactive };
		for (int i = 0; i < 4; i++) {
			// The icon is read by reflection from the view's icon field.
			Drawable icon = ReflectionHelpers.getField(cell(a, seqs[i], 0), "icon");
			assertEquals("battery " + seqs[i], icons[i], shadowOf(icon).getCreatedFromResId());
		}
	}

	@Test
	public void newBatteryTakesNextFreeNumberAndSavesTheForm() throws Exception {
		AkkusActivity a = AppHost.tab(start(), 0);
		a.findViewById(R.id.btNewakku).performClick();
		// The highest id is 7, so the form proposes 8.
		assertEquals("8", field(a, R.id.teId).getText().toString());
		field(a, R.id.teId).setText("4"); // taken: falls back to 8
		field(a, R.id.teCapa).setText("x");
		field(a, R.id.teCells).setText("4");
		field(a, R.id.teName).setText("New");
		((DatePicker) a.findViewById(R.id.dpBuy)).updateDate(2025, 2, 4);
		a.findViewById(R.id.btSavenewakku).performClick();
		AppHost.idle();
		Flight f = DataStore.instance.findAkku(8);
		assertEquals(5, DataStore.instance.akkus.size());
		assertEquals("New", f.note);
		assertEquals(0, f.group);
		assertEquals(4, f.category);
		Calendar c = Calendar.getInstance();
		c.setTime(f.createdAt);
		// Compares the date as one number with the zero-based month: 2025 * 10000 + 2 * 100 + 4 =
		// 20250204.
		assertEquals(2025 * 10000 + 2 * 100 + 4, c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE));
		assertTrue(texts(table(a)).contains("8"));
		String file = new String(Files.readAllBytes(new File(AppHost.appDir(), "data.xml").toPath()), "UTF-8");
		// The save also wrote data.xml to external storage.
		assertTrue(file.contains("<id>8</id><name>New</name>"));
	}

	@Test
	public void editKeepsTheNumberLockedAndCancelChangesNothing() throws Exception {
		AkkusActivity a = AppHost.tab(start(), 0);
		// Item 4 of battery 2's menu is Edit.
		pick(menu(a, 2), 4); // Edit
		assertEquals("2", field(a, R.id.teId).getText().toString());
		// The number cannot be changed while editing.
		assertFalse(field(a, R.id.teId).isEnabled());
		field(a, R.id.teName).setText("B2");
		a.findViewById(R.id.btSavenewakku).performClick();
		AppHost.idle();
		assertEquals(4, DataStore.instance.akkus.size());
		assertEquals("B2", DataStore.instance.findAkku(2).note);
		// The edit keeps the replayed cycle count of 6.
		assertEquals(6, DataStore.instance.findAkku(2).count);
		a.findViewById(R.id.btNewakku).performClick();
		field(a, R.id.teName).setText("gone");
		// Cancelling the form adds no battery.
		a.findViewById(R.id.btCancelnewakku).performClick();
		assertEquals(4, DataStore.instance.akkus.size());
		assertTrue(texts(table(a)).toString().contains("B2 2200mAh"));
	}

	static List<String> items(AlertDialog d) {
		List<String> r = new ArrayList<>();
		ListAdapter l = d.getListView().getAdapter();
		for (int i = 0; i < l.getCount(); i++)
			r.add(l.getItem(i).toString());
		// Dismissed so that the next menu becomes the latest dialog.
		d.dismiss();
		return r;
	}

	@Test
	public void menuFollowsTheStateAndEventItemsOpenThePresetEditor() throws Exception {
		ValleVexActivity main = start();
		AkkusActivity a = AppHost.tab(main, 0);
		// Charged battery 1 gets 7 items, the others start with Charge, and inactive battery 7
		// only offers Edit and Delete.
		assertEquals(7, items(menu(a, 1)).size());
		assertEquals("Charge", items(menu(a, 2)).get(0));
		assertEquals("Charge", items(menu(a, 4)).get(0));
		assertEquals("[Edit, Delete]", items(menu(a, 7)).toString());
		// Pairs of battery and menu item; each item opens the action editor with the action in
		// kinds at the same index preset.
		int[][] cases = { { 2, 0 }, { 2, 2 }, { 1, 0 }, { 1, 3 } };
		ActionType[] kinds = { ActionType.Load, ActionType.Store, ActionType.Flight, ActionType.Discharge };
		for (int i = 0; i < cases.length; i++) {
			// Returns to the batteries tab each time, since the pick leaves tab 2 showing.
			AppHost.tab(main, 0);
			pick(menu(a, cases[i][0]), cases[i][1]);
			VorgangActivity v = VorgangActivity.instance;
			assertEquals(2, main.getTabHost().getCurrentTab());
			assertEquals(cases[i][0] + " " + (cases[i][0] == 1 ? "A" : "B"), ((Spinner) v.findViewById(R.id.spActionAkku)).getSelectedItem());
			assertEquals(kinds[i], v.actionTypes.get(((Spinner) v.findViewById(R.id.spAction)).getSelectedItemPosition()));
			// Leaves the editor before the next case.
			v.onBackPressed();
		}
	}

	@Test
	public void statisticsOpensTheStatisticsTabOnThatBattery() throws Exception {
		ValleVexActivity main = start();
		AkkusActivity a = AppHost.tab(main, 0);
		// Item 3 of battery 4's menu opens the statistics tab.
		pick(menu(a, 4), 3);
		assertEquals(3, main.getTabHost().getCurrentTab());
		StatActivity s = (StatActivity) main.getLocalActivityManager().getActivity("stat");
		assertEquals("[false, false, true, false]", java.util.Arrays.toString(s.seriesVisible)); // 1, 2, 4, 7
	}

	@Test
	public void deleteAsksThenMovesLinkedEventsAndDropsTheRest() throws Exception {
		AkkusActivity a = AppHost.tab(start(), 0);
		// Item 1 is Delete; the first confirmation is declined and keeps all four batteries.
		pick(menu(a, 7), 1);
		AppHost.click(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4, DataStore.instance.akkus.size());
		pick(menu(a, 7), 1);
		AppHost.clickYes(AppHost.dialog());
		assertNull(DataStore.instance.findAkku(7));
		assertNull(cell(a, 7, 1));
		List<String> left = new ArrayList<>();
		// Each action is listed as kind, battery and linked battery.
		for (LogEntry e : DataStore.instance.actions)
			left.add(e.kind + " " + e.id + "/" + e.linkedId);
		// Load of 7 dropped, its flight with 1 moved to 1, the flight of 2 with 7 keeps 2 only
		assertEquals("[Flight 1/0, Load 1/0, Store 4/0, Load 2/0, Load 4/0, Store 4/0, Flight 2/0]", left.toString());
	}

	static List<String> order(AkkusActivity a) {
		List<String> t = texts(table(a));
		// Drops the battery texts, which contain "mAh ", leaving only the group headers and the id
		// cells.
		t.removeIf(s -> s.contains("mAh "));
		return t;
	}

	@Test
	public void sortDialogOrdersByNumberTimeAndGroups() throws Exception {
		ValleVexActivity main = start();
		AkkusActivity a = AppHost.tab(main, 0);
		// Expected orders for sort items 0 to 2: by number, grouped under cell count and capacity
		// headers plus an Inactive group, and by time.
		String[] want = { "[1, 2, 4, 7]", "[3s -3000mAh, 1, 2, 6s -5000mAh, 4, Inactive, 7]", "[1, 4, 2, 7]" };
		for (int which : new int[] { 0, 1, 2 }) {
			a.findViewById(R.id.ibAkkusSort).performClick();
			pick(AppHost.dialog(), which);
			// The chosen sort is kept on the main activity.
			assertEquals(which, main.akkuSort);
			assertEquals(want[which], order(a).toString());
		}
		main.onStop(); // by time right after a restart too (the file holds 2 1 4 7)
		assertEquals(want[2], order(AppHost.tab(AppHost.start(), 0)).toString());
	}

	@Test
	public void tappedHeaderFoldsIntoBarsAndStaysFoldedAfterRestart() throws Exception {
		ValleVexActivity main = start();
		AkkusActivity a = AppHost.tab(main, 0);
		table(a).getChildAt(0).performClick(); // "3s -3000mAh"
		// The tapped header becomes a bar view: battery 1 is charged and battery 2 empty, so one
		// bar of each.
		AkkusBarView bar = (AkkusBarView) table(a).getChildAt(0);
		assertTrue(bar.showBars);
		assertEquals(1, bar.filledCells);
		assertEquals(1, bar.emptyCells);
		// Batteries 1 and 2 are hidden under the folded header.
		assertEquals("[3s -3000mAh, 6s -5000mAh, 4, Inactive, 7]", order(a).toString());
		main.onStop();
		String settings = new String(Files.readAllBytes(new File(main.getFilesDir(), "settings.xml").toPath()), "UTF-8");
		// The folded header is written to settings.xml when the app stops.
		assertTrue(settings, settings.contains("3s -3000mAh</folded>"));
		a = AppHost.tab(AppHost.start(), 0);
		assertEquals("[3s -3000mAh, 6s -5000mAh, 4, Inactive, 7]", order(a).toString());
		// A second tap unfolds the group and removes it from the folded set.
		table(a).getChildAt(0).performClick();
		assertEquals("[3s -3000mAh, 1, 2, 6s -5000mAh, 4, Inactive, 7]", order(a).toString());
		assertFalse(ValleVexActivity.instance.foldedGroups.contains("3s"));
	}

	@Test
	public void noBatteriesModeOnlyWhileThereAreNone() throws Exception {
		ValleVexActivity main = start();
		AkkusActivity a = AppHost.tab(main, 0);
		a.findViewById(R.id.ibAkkusSort).performClick();
		// Item 3 of the sort dialog switches to the no-batteries mode, which is refused with a
		// toast while batteries exist.
		pick(AppHost.dialog(), 3);
		assertFalse(main.emptyState);
		assertEquals("You allready enterd batteries", ShadowToast.getTextOfLatestToast());
		// Without any data the app starts with the welcome dialog.
		AppHost.writeData("<data></data>");
		main = AppHost.start();
		AppHost.click(AppHost.dialog(), AlertDialog.BUTTON_NEGATIVE); // Welcome: no demo
		a = AppHost.tab(main, 0);
		a.findViewById(R.id.ibAkkusSort).performClick();
		pick(AppHost.dialog(), 3);
		assertTrue(main.emptyState);
		// The mode opens tab 1, hides the batteries tab and stores flightbook in the settings.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(View.GONE, main.getTabHost().getTabWidget().getChildAt(0).getVisibility());
		String settings = new String(Files.readAllBytes(new File(main.getFilesDir(), "settings.xml").toPath()), "UTF-8");
		assertTrue(settings.contains("<flightbook>true</flightbook>"));
	}
}
