/*
 * Drives the events tab through the app host. Each test writes an XML data file, starts the app,
 * dismisses the news dialog and works the events screen through its views, spinners and menu
 * items. It then checks the list rows, the editor's fields, or the entries and files saved. Small
 * builders produce battery, model and event XML. Helpers read rows, set fields, select spinner
 * entries and render saved entries as one string, so a whole outcome compares in a single
 * assertion. Spinner changes and clicks are followed by an idle of the main looper, so listeners
 * have run before the next step reads the views.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.widget.*;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Events tab (VorgangActivity): list, editor, save, menu, CSV, sliders and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * T is a fixed local start time built from calendar fields (month index 2). H is one hour in
	 * milliseconds, so T + 25 * H falls on the next day.
	 */
	static final long T = new GregorianCalendar(2025, 2, 1, 10, 0).getTimeInMillis(), H = 3600000;
	/**
	 * Batteries 1 and 2 hold 2000 mAh and battery 3 holds 5000 mAh. Model 1 flies one battery,
	 * model 2 takes two, and model 3 flies without a battery.
	 */
	static final String D = ak(1, 2000) + ak(2, 2000) + ak(3, 5000) + mo(1, false, false) + mo(2, true, false) + mo(3, false, true);
	ValleVexActivity main;
	VorgangActivity v;

	static String ak(int id, int capa) {
		return "<akku><id>" + id + "</id><name>P" + id + "</name><capa>" + capa + "</capa></akku>";
	}

	static String mo(int id, boolean two, boolean none) {
		return "<model><id>" + id + "</id><name>M" + id + "</name><active>true</active><use2akkus>" + two + "</use2akkus><noakku>" + none + "</noakku></model>";
	}

	/**
	 * Every event gets the same charge rate 2000, Ri 20 and cost 12.5. Only kind, battery ids,
	 * model, date in milliseconds, capacity and flight time in seconds vary, which is why rows and
	 * CSV lines show those fixed values.
	 */
	static String ev(ActionType k, int a, int a2, int m, long t, int capa, int time) {
		return "<action><actiontype>" + k + "</actiontype><akkuid>" + a + "</akkuid><akkuid2>" + a2 + "</akkuid2><modelid>" + m + "</modelid><date>" + t
				+ "</date><capa>" + capa + "</capa><loadrate>2000</loadrate><ri>20</ri><time>" + time + "</time><cost>12.5</cost></action>";
	}

	/**
	 * The first dialog after start is the news dialog and must be answered before the tab can be
	 * used; tab 2 is the events tab, kept in v.
	 */
	void start(String data) throws Exception {
		AppHost.writeData("<data>" + data + "</data>");
		main = AppHost.start();
		AppHost.clickYes(AppHost.dialog()); // News
		v = AppHost.tab(main, 2);
	}

	List<String> rows() { // "#date" headers and the texts of the rows
		TableLayout t = v.findViewById(R.id.actionItems);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++) {
			View c = t.getChildAt(i);
			// A TableRow's second child holds its text; any other child is a day header TextView,
			// marked with a leading "#" so n() can skip it.
			r.add(c instanceof TableRow ? ((TextView) ((TableRow) c).getChildAt(1)).getText().toString() : "#" + ((TextView) c).getText());
		}
		return r;
	}

	int n() {
		return (int) rows().stream().filter(s -> !s.startsWith("#")).count();
	}

	void sel(int id, int pos) {
		((Spinner) v.findViewById(id)).setSelection(pos);
		// Idling lets the selection listener run, since the editor and list update from it.
		AppHost.idle();
	}

	/**
	 * Selects the entry whose text equals the string resource; with no match nothing changes and
	 * the previous kind stays selected.
	 */
	void pick(int id, int label) {
		Spinner s = v.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(v.getString(label)))
				sel(id, i);
	}

	String sel(int id) {
		return "" + ((Spinner) v.findViewById(id)).getSelectedItem();
	}

	void set(int id, Object s) {
		((EditText) v.findViewById(id)).setText("" + s);
	}

	String text(int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void click(int id) {
		v.findViewById(id).performClick();
		AppHost.idle();
	}

	/**
	 * Fills the date and time fields in the short formats of the default locale, the same format
	 * the bad-date test expects the editor to write back.
	 */
	void date(long t) {
		set(R.id.teActionDate, DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(t)));
		set(R.id.teActionTime, DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(t)));
	}

	String saved(long t0) { // the entries from t0 on: kind ids capa/rate/Ri +seconds
		String s = "";
		// Only entries at or after t0 are listed, in list order. The offset in whole seconds shows
		// how a split event is spread, e.g. "Load 2,0 1300/1100/25 +2" for a charge two seconds
		// after t0.
		for (LogEntry e : DataStore.instance.actions)
			if (e.date.getTime() >= t0)
				s += e.kind + " " + e.id + "," + e.linkedId + " " + e.capacity + "/" + e.chargeRate + "/" + e.ri + " +" + (e.date.getTime() - t0) / 1000 + "; ";
		return s;
	}

	/** a combined kind for the two-battery model M2 with batteries 1 and 2, saved at t */
	void saveTwin(int kind, long t) {
		// Opens the editor preset for battery 1, model id 0 and kind Load; the chosen kind, model
		// position 1 and second battery position 1 then replace these presets.
		v.openNewEvent(1, 0, ActionType.Load);
		pick(R.id.spAction, kind);
		sel(R.id.spActionModel, 1);
		sel(R.id.spActionAkku2, 1);
		set(R.id.teCapa, 1200);
		set(R.id.teLoadrate, 1000);
		set(R.id.teActionRi, 20);
		set(R.id.teCapa2, 1300);
		set(R.id.teLoadrate2, 1100);
		set(R.id.teActionRi2, 25);
		set(R.id.teFlighttime, "06:00");
		// Flight time "06:00" is saved as 360 seconds, which the model tab shows as 00:06:00.
		date(t);
		click(R.id.btSavenewakku);
	}

	/**
	 * Switches the main tab host to tab i and gathers every text under its content view, so
	 * assertions can search the rendered summary.
	 */
	String tab(int i) {
		List<String> t = new ArrayList<>();
		AppHost.tab(main, i);
		AppHost.texts(main.getTabHost().getTabContentView(), t);
		return t.toString();
	}

	@Test
	public void listNewestFirstByDayAndNewButtonFitsTheFilter() throws Exception {
		// Three events over two days: on the first day a charge at T and a flight an hour later,
		// and a service on model 2 the next day.
		start(D + ev(ActionType.Load, 1, 0, 0, T, 1500, 0) + ev(ActionType.Flight, 1, 0, 1, T + H, 0, 300) + ev(ActionType.Service, 0, 0, 2, T + 25 * H, 0, 0));
		DateFormat df = DateFormat.getDateInstance();
		String l = String.join("|", rows()).replace('\n', ' ');
		// The list runs newest first with one header per day. The service row sits under the later
		// day, then the flight (05:00 from 300 s) comes above the charge under the first day.
		assertTrue(l, l.matches("#" + df.format(new Date(T + 25 * H)) + "\\|.* M2 12.5.*\\|#" + df.format(new Date(T)) + "\\|.* M1 05:00 1 P1.*\\|.* 1500mAh Ri:20 1 P1.*"));
		// While the filter is on all events, the new-event button is not shown.
		assertFalse(shown(R.id.btNewact));
		sel(R.id.spActionFilter, 1); // battery 1, last used in a flight: a charge follows
		click(R.id.btNewact);
		assertEquals(v.getString(R.string.load) + " 1 P1", sel(R.id.spAction) + " " + sel(R.id.spActionAkku));
		click(R.id.btCancelnewakku);
		// Filter positions run all, batteries 1 to 3, then models 1 to 3, so position 5 is model
		// 2.
		sel(R.id.spActionFilter, 5); // model 2
		click(R.id.btNewact);
		assertEquals(v.getString(R.string.flight) + " 2 M2", sel(R.id.spAction) + " " + sel(R.id.spActionModel));
	}

	@Test
	public void filterKeepsABatteryInEitherSlotOrAModelsFlightsAndServicesAndPagesBy20() throws Exception {
		// Model 2 gets a flight with batteries 2 and 3, a service and a charge of battery 2, all
		// before T. The loop adds 25 alternating events of battery 1 on model 1.
		String d = D + ev(ActionType.Flight, 2, 3, 2, T - H, 0, 300) + ev(ActionType.Service, 0, 0, 2, T - 2 * H, 0, 0) + ev(ActionType.Load, 2, 0, 2, T - 3 * H, 1500, 0);
		for (int i = 0; i < 25; i++)
			d += ev(i % 2 == 0 ? ActionType.Load : ActionType.Flight, 1, 0, 1, T + i * H, 1500, 300);
		start(d);
		// There are 3 + 25 = 28 events in all, but a page holds only 20 rows.
		assertEquals("All (28) 20", sel(R.id.spActionFilter) + " " + n());
		sel(R.id.spActionFilter, 1);
		int[] pages = { n(), 0, 0 };
		click(R.id.btPageNext);
		pages[1] = n();
		click(R.id.btPagePrev);
		pages[2] = n();
		// Battery 1 has 25 events: page one shows 20, the next page the remaining 5, and going
		// back shows 20 again.
		assertEquals("[20, 5, 20]", Arrays.toString(pages));
		sel(R.id.spActionFilter, 3);
		// Battery 3 appears only as the second battery of the model 2 flight, and that slot counts
		// too.
		assertEquals(1, n());
		sel(R.id.spActionFilter, 5);
		// Model 2 keeps its flight and service but not the charge of battery 2 logged with it,
		// giving 2 rows; with so few rows the paging bar is hidden.
		assertEquals(2, n());
		assertFalse(shown(R.id.actionPaging));
	}

	@Test
	public void editorPresetsAndShowsTheFieldsOfKindAndModel() throws Exception {
		start(D + ev(ActionType.Load, 1, 0, 0, T, 1500, 0) + ev(ActionType.Flight, 1, 0, 1, T + H, 0, 420));
		// Filtered on model 1, the editor presets the flight time from the model's last flight:
		// 420 s shown as 07:00.
		sel(R.id.spActionFilter, 4); // model 1: flight time of its last flight
		click(R.id.btNewact);
		assertEquals("07:00", text(R.id.teFlighttime));
		click(R.id.btCancelnewakku);
		sel(R.id.spActionFilter, 1); // battery 1: charge with the values of its last charge
		click(R.id.btNewact);
		// The charge editor copies capacity, rate and Ri from battery 1's last charge, and the
		// kind spinner holds 8 kinds.
		assertEquals("1500 2000 20 8", text(R.id.teCapa) + " " + text(R.id.teLoadrate) + " " + text(R.id.teActionRi) + " " + ((Spinner) v.findViewById(R.id.spAction)).getCount());
		SeekBar sb = v.findViewById(R.id.sbCapa);
		// One slider step adds 10 mAh, so 1500 becomes 1510.
		sb.setProgress(sb.getProgress() + 1);
		assertEquals("1510", text(R.id.teCapa));
		// A newly added parallel battery spinner starts on "-", with no battery chosen.
		click(R.id.ibAddAkku);
		assertEquals("-", "" + ((Spinner) ((LinearLayout) v.findViewById(R.id.llParalellakkus)).getChildAt(0)).getSelectedItem());
		pick(R.id.spAction, R.string.flight);
		sel(R.id.spActionModel, 1);
		// Model position 1 is the two-battery model: the flight layout shows a second battery
		// spinner and no button for adding parallel batteries.
		assertTrue(shown(R.id.actionLayoutFlight) && !shown(R.id.actionlayoutLoad) && shown(R.id.spActionAkku2) && !shown(R.id.ibAddAkku));
		sel(R.id.spActionModel, 2); // no batteries in this model
		assertTrue(shown(R.id.actionLayoutFlight) && !shown(R.id.spActionAkku) && !shown(R.id.spActionAkku2));
		sel(R.id.spActionModel, 1);
		pick(R.id.spAction, R.string.flightload);
		// A flight followed by a charge shows the charge fields for both batteries.
		assertTrue(shown(R.id.actionlayoutLoad) && shown(R.id.actionlayoutLoad2));
		pick(R.id.spAction, R.string.service);
		// A service shows only the cost field, without battery or flight fields.
		assertTrue(shown(R.id.teActionCost) && !shown(R.id.spActionAkku) && !shown(R.id.actionLayoutFlight));
	}

	@Test
	public void noBatteriesModeOffersFlightAndServiceAndSavesAFlight() throws Exception {
		start(mo(1, false, false));
		// With emptyState set, the editor opened for model 1 offers only flight and service.
		main.emptyState = true;
		v.openNewEvent(0, 1, ActionType.Flight);
		Spinner s = v.findViewById(R.id.spAction);
		assertEquals(v.getString(R.string.flight) + v.getString(R.string.service), s.getItemAtPosition(0) + "" + s.getItemAtPosition(1));
		assertEquals(2, s.getCount());
		click(R.id.btSavenewakku);
		LogEntry e = DataStore.instance.actions.get(0);
		// The flight saves battery id 0 and 300 s, the flight time the editor holds when none is
		// typed.
		assertEquals("Flight 0 1 300", e.kind + " " + e.id + " " + e.modelId + " " + e.flightTime);
	}

	@Test
	public void flightLoadSavesFlightAndChargesWithPositionAndUpdatesTabs() throws Exception {
		start(D + ev(ActionType.Load, 1, 0, 0, T, 1500, 0));
		Location l = new Location("gps");
		l.setLatitude(47.5);
		l.setLongitude(8.25);
		// The last known location is stored with the charges this save produces.
		main.lastLocation = l;
		saveTwin(R.string.flightload, T + 2 * H);
		// The combined kind becomes one flight of both batteries plus one charge per battery, each
		// saved one second after the previous.
		assertEquals("Flight 1,2 1200/1000/20 +0; Load 1,0 1200/1000/20 +1; Load 2,0 1300/1100/25 +2; ", saved(T + 2 * H));
		LogEntry e = DataStore.instance.actions.get(1);
		assertEquals(8.25 + " " + 47.5, e.longitude + " " + e.latitude);
		// Battery 1 now has two charges: 1500 + 1200 = 2700 mAh.
		assertTrue(tab(0).contains("Cycles: 2 Charged: 2700mAh"));
		assertTrue(tab(1).contains("M2 1 flights, flight time 00:06:00"));
	}

	@Test
	public void combinedKindsSplitIntoChargesAndFlightSecondsApart() throws Exception {
		start(D);
		saveTwin(R.string.loadflight, T);
		saveTwin(R.string.flightstore, T + H);
		// Charge-then-flight puts the charges at +0 and +1 s and the flight at +2 s. The split
		// cuts off the group saved an hour later, which saved(T) also lists.
		assertEquals("Load 1,0 1200/1000/20 +0; Load 2,0 1300/1100/25 +1; Flight 1,2 1200/1000/20 +2; ", saved(T).split("Flight 1,2 1200/1000/20 \\+3600")[0]);
		// Flight-then-store reverses the order: the flight first, then one store entry per
		// battery.
		assertEquals("Flight 1,2 1200/1000/20 +0; Store 1,0 1200/1000/20 +1; Store 2,0 1300/1100/25 +2; ", saved(T + H));
	}

	@Test
	public void parallelBatteriesShareCapacityAndChargeRateAndMultiplyRi() throws Exception {
		start(D);
		v.openNewEvent(1, 0, ActionType.Load);
		// Two clicks add two parallel battery spinners, set to positions 1 and 2, so three
		// batteries share the charge.
		click(R.id.ibAddAkku);
		click(R.id.ibAddAkku);
		((Spinner) ((LinearLayout) v.findViewById(R.id.llParalellakkus)).getChildAt(0)).setSelection(1);
		((Spinner) ((LinearLayout) v.findViewById(R.id.llParalellakkus)).getChildAt(1)).setSelection(2);
		set(R.id.teCapa, 4500);
		set(R.id.teLoadrate, 3000);
		set(R.id.teActionRi, 10);
		date(T);
		click(R.id.btSavenewakku);
		// The typed totals are divided over the three batteries and Ri is multiplied: 4500 / 3 =
		// 1500 mAh, 3000 / 3 = 1000, 10 × 3 = 30, all at the same time.
		assertEquals("Load 1,0 1500/1000/30 +0; Load 2,0 1500/1000/30 +0; Load 3,0 1500/1000/30 +0; ", saved(T));
	}

	@Test
	public void badDateToastsAndResetsFieldsFutureDateBecomesNow() throws Exception {
		start(D);
		v.openNewEvent(1, 0, ActionType.Load);
		set(R.id.teActionDate, "99/99/xx");
		// An unparsable date is rejected with a toast, the date field is reset to today, and
		// nothing is saved.
		click(R.id.btSavenewakku);
		assertEquals("Date invalid", ShadowToast.getTextOfLatestToast());
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(R.id.teActionDate));
		assertEquals(0, DataStore.instance.actions.size());
		// A date 400 days ahead is clamped so the saved entry is not later than now, and saving
		// writes data.xml in the app directory.
		date(System.currentTimeMillis() + 400 * 24 * H);
		click(R.id.btSavenewakku);
		assertTrue(DataStore.instance.actions.get(0).date.getTime() <= System.currentTimeMillis());
		assertTrue(new String(Files.readAllBytes(new File(AppHost.appDir(), "data.xml").toPath())).contains("<actiontype>Load</actiontype>"));
	}

	@Test
	public void menuEditsTheTappedEventInPlaceOrDeletesIt() throws Exception {
		start(D + ev(ActionType.Load, 1, 0, 0, T, 1500, 0) + ev(ActionType.Load, 2, 0, 0, T + H, 1600, 0));
		// Child 0 is the day header, so child 1 is the newest row: the charge of battery 2 with
		// 1600 mAh.
		TableRow r = (TableRow) ((TableLayout) v.findViewById(R.id.actionItems)).getChildAt(1);
		LogEntry e = ((BatteryView) r.getChildAt(1)).entry;
		r.getChildAt(1).performClick();
		AppHost.dialog().getListView().performItemClick(null, 0, 0); // Edit
		assertEquals("1600", text(R.id.teCapa));
		set(R.id.teCapa, 1700);
		click(R.id.btSavenewakku);
		// Editing changes the tapped entry itself: there are still two entries, and the same
		// object now holds 1700.
		assertEquals("2 1700", DataStore.instance.actions.size() + " " + e.capacity);
		r = (TableRow) ((TableLayout) v.findViewById(R.id.actionItems)).getChildAt(1);
		// Tapping the row's first child opens the same menu; item 1 deletes the entry.
		r.getChildAt(0).performClick();
		AppHost.dialog().getListView().performItemClick(null, 1, 1); // Delete
		assertFalse(DataStore.instance.actions.contains(e));
		assertEquals(1, DataStore.instance.actions.size());
	}

	@Test
	public void exportWritesOneLinePerEventImportStopsAtAShortRow() throws Exception {
		start(D + ev(ActionType.Load, 1, 0, 0, T, 1500, 0) + ev(ActionType.Flight, 1, 2, 2, T + H, 0, 420));
		// Menu item 2 exports events.csv to the download directory: a header, then one numbered
		// line per event, oldest first, with the date in short date-time form.
		v.onOptionsItemSelected(new RoboMenuItem(2));
		List<String> l = Files.readAllLines(new File(AppHost.downloadDir(), "events.csv").toPath());
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		assertEquals("[Line;AkkuId;AkkuId2;ModelId;Action;Cost;Capa;Ri;Time;Loadrate;Date, 1;1;0;0;Load;12.5;1500;20;0;2000;" + df.format(new Date(T))
				+ ", 2;1;2;2;Flight;12.5;0;20;420;2000;" + df.format(new Date(T + H)) + "]", l.toString());
		File in = new File(AppHost.downloadDir(), "import.csv");
		Files.write(in.toPath(), (l.get(0) + "\n" + l.get(2) + "\n1;2;3\n" + l.get(1) + "\n").getBytes());
		v.onOptionsItemSelected(new RoboMenuItem(9)); // pro only
		assertEquals("3 false", DataStore.instance.actions.size() + " " + in.exists());
		Files.write(in.toPath(), (l.get(0) + "\n" + l.get(1) + "\n").getBytes()); // the next download, .tmp still there
		v.onOptionsItemSelected(new RoboMenuItem(9));
		// A freshly written file imports again, giving 4 events.
		assertEquals(4, DataStore.instance.actions.size());
	}

	@Test
	public void slowSlidersTakeAThirdOfTheRangeAndRecentreOnRelease() throws Exception {
		start(D + ev(ActionType.Load, 1, 0, 0, T, 1500, 0));
		// Menu item 4 switches to slow sliders: the range is 33 steps, a third of the usual 100,
		// and it starts at 21.
		v.onOptionsItemSelected(new RoboMenuItem(4));
		v.openNewEvent(1, 0, ActionType.Load);
		SeekBar sb = v.findViewById(R.id.sbCapa);
		assertEquals("33 21", sb.getMax() + " " + sb.getProgress());
		// Moving from 21 to 30 is 9 steps, and the range shifts 4 more: 1500 + (9 + 4) × 10 =
		// 1630.
		sb.setProgress(30); // above 80 % and 90 %: the range moves up by 2 + 2
		assertEquals("1630", text(R.id.teCapa));
		// On release the thumb returns to 21 while the value stays.
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		assertEquals("21 1630", sb.getProgress() + " " + text(R.id.teCapa));
		click(R.id.btCancelnewakku);
		// Menu item 5 switches back to the full 100-step slider.
		v.onOptionsItemSelected(new RoboMenuItem(5));
		v.openNewEvent(1, 0, ActionType.Load);
		assertEquals(100, ((SeekBar) v.findViewById(R.id.sbCapa)).getMax());
	}
}
