/*
 * Tests of the statistics tab, reached as tab 3 of ValleVexActivity. xml builds data.xml from
 * compact space-separated records, and start also writes settings.xml so that lastStat picks the
 * chart shown at launch. type selects a chart on the spinner, and shown turns the plotted series
 * into titles and rounded y values for comparison. touch and view drive pan and zoom and read back
 * the x range that was drawn.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import com.androidplot.xy.XYSeries;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Statistics tab: chart types, series dialog, save, pan and zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StatActivityTest {
	// kind akku akku2 model capa ri time(s) minute; day 0 is Monday 2025-01-06
	static final String EVENTS = "Load 1 0 0 1000 20 0 480,Load 2 0 0 800 40 0 486,Flight 1 0 1 0 0 300 540,"
			+ "Flight 2 0 2 0 0 600 570,Store 1 0 0 200 0 0 600,Load 2 0 0 900 42 0 606,Load 1 0 0 1800 22 0 1920,"
			+ "Flight 1 0 1 0 0 600 1980,Load 1 0 0 1500 24 0 2040,Flight 1 0 1 0 0 240 12060,Flight 2 0 1 0 0 360 12090,"
			+ "Load 2 0 0 600 44 0 12120,Load 1 0 0 1200 25 0 12150,Flight 2 3 2 0 0 300 13500,Load 2 0 0 500 45 0 13560";

	/**
	 * Battery records are id, name, capacity and cells. Event dates are a fixed base plus minutes
	 * × 60000, so minute 1980 falls one day after minute 540.
	 */
	static String xml(String akkus, String events) {
		StringBuilder b = new StringBuilder("<data><akkus>");
		for (String a : akkus.split(",")) {
			String[] f = a.split(" ");
			b.append("<akku><id>" + f[0] + "</id><name>" + f[1] + "</name><active>true</active><capa>" + f[2] + "</capa><cells>" + f[3] + "</cells></akku>");
		}
		b.append("<model><id>1</id><name>Heli</name><active>true</active></model><model><id>2</id><name>Plane</name><active>true</active></model>");
		for (String e : events.split(",")) {
			String[] f = e.split(" ");
			b.append("<action><actiontype>" + f[0] + "</actiontype><akkuid>" + f[1] + "</akkuid><akkuid2>" + f[2] + "</akkuid2><modelid>" + f[3]
					+ "</modelid><capa>" + f[4] + "</capa><ri>" + f[5] + "</ri><time>" + f[6] + "</time><date>" + (1736121600000L + 60000L * Long.parseLong(f[7])) + "</date></action>");
		}
		return b.append("</akkus></data>").toString();
	}

	static ValleVexActivity start(String akkus, String events, int lastStat) throws Exception {
		AppHost.writeData(xml(akkus, events));
		// settings.xml is written before the start, so lastStat is read when the activity opens.
		try (FileOutputStream o = RuntimeEnvironment.getApplication().openFileOutput("settings.xml", 0)) {
			o.write(("<settings><newsVersion>20</newsVersion><lastStat>" + lastStat + "</lastStat></settings>").getBytes());
		}
		return AppHost.start();
	}

	static StatActivity stat(String akkus, String events, int lastStat) throws Exception {
		return AppHost.tab(start(akkus, events, lastStat), 3);
	}

	/**
	 * Gamma has no charges and appears only as the second battery of the last flight.
	 */
	static final String AKKUS = "1 Alpha 2200 3,2 Beta 1000 2,3 Gamma 1300 3";

	static StatActivity stat() throws Exception {
		return stat(AKKUS, EVENTS, 0);
	}

	static String type(StatActivity st, int type) {
		((Spinner) st.findViewById(R.id.btStatSpinner)).setSelection(type);
		AppHost.idle();
		return shown(st);
	}

	static String shown(StatActivity st) {
		// Series are joined with |, each limited to its first 12 values, rounded to two decimals:
		// 14.6666 becomes 14.67.
		String s = "";
		for (XYSeries x : st.plot.getSeriesSet()) {
			s += (s.isEmpty() ? "" : "|") + x.getTitle() + ":";
			for (int i = 0; i < x.size() && i < 12; i++)
				s += " " + Math.round(x.getY(i).doubleValue() * 100) / 100.0;
		}
		return s;
	}

	@Test
	public void chosenTypeDrawsItsSeriesAndIsKeptAsLastStat() throws Exception {
		StatActivity st = stat(AKKUS, EVENTS, 2);
		Spinner s = st.findViewById(R.id.btStatSpinner);
		assertEquals(2, s.getSelectedItemPosition());
		// charged mAh: a storage charge after a flight adds to the next charge
		assertEquals("2 Beta: 800.0 900.0 600.0 500.0|1 Alpha: 1000.0 2000.0 1500.0 1200.0", type(st, 2));
		type(st, 0);
		DataStore.saveSettings(st);
		assertTrue(new String(Files.readAllBytes(new File(st.getFilesDir(), "settings.xml").toPath())).contains("<lastStat>0</lastStat>"));
	}

	@Test
	public void batteryTypesGiveRiScaledRiAndChargedPercent() throws Exception {
		StatActivity st = stat();
		assertEquals("2 Beta: 40.0 42.0 44.0 45.0|1 Alpha: 20.0 22.0 24.0 25.0", type(st, 0));
		// Resistance × capacity in Ah ÷ cells: Alpha 20 × 2.2 / 3 = 14.67, Beta 40 × 1.0 / 2 = 20.
		assertEquals("2 Beta: 20.0 21.0 22.0 22.5|1 Alpha: 14.67 16.13 17.6 18.33", type(st, 1));
		// Charge ÷ capacity: 1000 / 2200 = 45.45 %.
		assertEquals("2 Beta: 80.0 90.0 60.0 50.0|1 Alpha: 45.45 90.91 68.18 54.55", type(st, 3));
	}

	@Test
	public void modelTypesStackFlightsPerDayAndMinutesPerWeek() throws Exception {
		StatActivity st = stat();
		// Heli is stacked on Plane: one flight of each on the first day gives Heli 2.0 and Plane
		// 1.0.
		assertEquals("Heli: 0.0 2.0 1.0 0.0 0.0 0.0 0.0 0.0 0.0 2.0 1.0|Plane: 0.0 1.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 1.0", type(st, 4));
		assertEquals("Heli: 0.0 0.0 25.0 15.0|Plane: 0.0 0.0 10.0 5.0", type(st, 7));
	}

	@Test
	public void flightTypesUseTheChargeAfterEachFlight() throws Exception {
		StatActivity st = stat();
		// Charge after a flight ÷ flight minutes: 1500 mAh after 600 s gives 150, and Beta's 900
		// after its 600 s Plane flight gives 90.
		assertEquals("Heli: 150.0 300.0 100.0|Plane: 90.0 100.0", type(st, 8));
		assertEquals("Heli: 102.6 205.2 45.6|Plane: 41.04 91.2", type(st, 9));
		assertEquals("Heli: 4.09 8.18 6.0|Plane: 5.4 6.0", type(st, 10));
	}

	@Test
	public void singleBatteryIsShownAndTypeWithoutFlightsShowsNoDataCurveAndToast() throws Exception {
		StatActivity st = stat("1 Alpha 2200 3", "Load 1 0 0 1000 20 0 480", 0);
		assertEquals("1 Alpha: 20.0", type(st, 0));
		// With no flights, a no data curve of 100 points is drawn and a toast explains why.
		assertTrue(type(st, 4).startsWith("no data: 0.0 0.16 0.31"));
		assertEquals(100, st.plot.getSeriesSet().iterator().next().size());
		assertEquals(st.getString(R.string.notenoughdata), ShadowToast.getTextOfLatestToast());
	}

	static AlertDialog series(StatActivity st) {
		st.findViewById(R.id.btStatSeries).performClick();
		AppHost.idle();
		return AppHost.dialog();
	}

	@Test
	public void seriesDialogListsBatteriesOrModelsAndShowsOnlyTheTickedOnes() throws Exception {
		StatActivity st = stat();
		AlertDialog d = series(st);
		ListView l = d.getListView();
		assertEquals("2 Beta", l.getAdapter().getItem(0));
		// Beta is listed first, and all entries start ticked; unticking it leaves only Alpha.
		assertTrue(l.isItemChecked(0) && l.isItemChecked(2));
		l.performItemClick(l.getChildAt(0), 0, 0);
		AppHost.clickYes(d);
		assertEquals("1 Alpha: 20.0 22.0 24.0 25.0", shown(st));
		type(st, 8);
		// After switching to a model chart, the list offers models.
		assertEquals("2 Plane", series(st).getListView().getAdapter().getItem(1));
	}

	static View find(View v, Object item) {
		// Depth-first search for the view bound to exactly this object, compared by identity, not
		// by equals.
		if (v instanceof AkkuView && ((AkkuView) v).akku == item || v instanceof ModellDrawableTextView && ((ModellDrawableTextView) v).item == item)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), item);
			if (r != null)
				return r;
		}
		return null;
	}

	@Test
	public void statisticsFromABatteryOrModelMenuShowsOnlyThatOne() throws Exception {
		ValleVexActivity main = start(AKKUS, EVENTS, 0);
		find(AppHost.tab(main, 0).getWindow().getDecorView(), DataStore.instance.findAkku(1)).performClick();
		// Item 5 of a charged battery's menu is Statistics.
		AppHost.dialog().getListView().performItemClick(null, 5, 5); // charged battery: Statistics
		AppHost.idle();
		StatActivity st = (StatActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("1 Alpha: 20.0 22.0 24.0 25.0", shown(st));
		find(AppHost.tab(main, 1).getWindow().getDecorView(), DataStore.instance.models.get(1)).performClick();
		// Item 3 of the model menu opens Statistics for that model only.
		AppHost.dialog().getListView().performItemClick(null, 3, 3);
		AppHost.idle();
		assertEquals("Plane: 90.0 100.0", type(st, 8));
	}

	@Test
	public void saveWritesChartJpgAndCsvAndTellsTheMediaScanner() throws Exception {
		StatActivity st = stat();
		type(st, 8);
		st.findViewById(R.id.btStatSave).performClick();
		File root = Environment.getExternalStorageDirectory();
		byte[] b = Files.readAllBytes(new File(root, "Pictures/mAh per flight minute .jpg").toPath());
		Bitmap jpg = android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length);
		// The picture has the plot's width. The file name comes from the chart title, trailing
		// space included.
		assertEquals(st.plot.getWidth(), jpg.getWidth());
		// Semicolon-separated with CRLF line ends; Plane has only two values, so its third cell
		// stays empty.
		assertEquals("Line;Heli;Plane\r\n1;150.0;90.0\r\n2;300.0;100.0\r\n3;100.0;\r\n",
				new String(Files.readAllBytes(new File(root, "download/mAh per flight minute .csv").toPath())));
		// Waits up to 2 s for the media scanner call that is logged from the background.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MediaScannerConnection").isEmpty(); i++)
			Thread.sleep(20);
		assertTrue(ShadowLog.getLogsForTag("MediaScannerConnection").get(0).msg.contains("/Pictures/mAh per flight minute .jpg"));
	}

	/**
	 * Coordinates come in x, y pairs, one pair per pointer, and pointer ids are numbered from 0.
	 */
	static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** the domain range drawn; after a finger lift once the glide has settled */
	static String view(StatActivity st, boolean lifted) throws Exception {
		// After a lift, waits up to 5 s for the drag and the zoom to settle, then another 100 ms.
		for (int i = 0; lifted && i < 250 && (Math.abs(st.dragX) > 1 || Math.abs(st.zoomScale - 1) > 0.01); i++)
			Thread.sleep(20);
		Thread.sleep(lifted ? 100 : 0);
		// Drawing recomputes the range, so the values read afterwards match the screen.
		st.plot.draw(new Canvas(Bitmap.createBitmap(st.plot.getWidth(), st.plot.getHeight(), Bitmap.Config.ARGB_8888)));
		return Math.round(st.plot.getCalculatedMinX().floatValue() * 100) / 100.0 + ".." + Math.round(st.plot.getCalculatedMaxX().floatValue() * 100) / 100.0;
	}

	@Test
	public void dragPansAndVerticalDragOrPinchZoomsWithinTheDataRange() throws Exception {
		StatActivity st = stat();
		type(st, 4); // 11 days
		View p = st.plot;
		touch(p, MotionEvent.ACTION_DOWN, 200, 300);
		touch(p, MotionEvent.ACTION_UP, 200, 300);
		// A touch without a move neither pans nor zooms.
		assertEquals("0.0..11.0", view(st, true)); // a tap keeps the view
		touch(p, MotionEvent.ACTION_DOWN, 200, 300);
		touch(p, MotionEvent.ACTION_MOVE, -900, 300);
		assertEquals("8.8..11.1", view(st, false));
		touch(p, MotionEvent.ACTION_MOVE, 1900, 300);
		// Dragging far right stops at the data start, 0.
		assertEquals("0.0..2.3", view(st, false));
		touch(p, MotionEvent.ACTION_MOVE, 1900, 600);
		assertEquals("0.0..3.11", view(st, false));
		touch(p, MotionEvent.ACTION_MOVE, 1900, 6000);
		// A long vertical drag zooms out no further than the full 11 days.
		assertEquals("0.0..11.0", view(st, false));
		touch(p, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 150, 200);
		touch(p, MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
		// Spreading the fingers from 50 to 100 px halves the width: 11 → 5.5, centred, gives
		// 2.75..8.25.
		assertEquals("2.75..8.25", view(st, false));
		touch(p, MotionEvent.ACTION_DOWN, 200, 300);
		touch(p, MotionEvent.ACTION_MOVE, 190, 300);
		assertEquals("2.91..8.41", view(st, false));
		touch(p, MotionEvent.ACTION_UP, 190, 300);
		// The lift keeps the motion going, and the range moves on from 2.91 to 3.48.
		assertEquals("3.48..8.98", view(st, true)); // the glide pans on
		touch(p, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 190, 300, 290, 300);
		touch(p, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 190, 300, 290, 300);
		String pinched = view(st, true);
		touch(p, MotionEvent.ACTION_MOVE, 100, 300);
		// After one finger is lifted, the remaining finger's move leaves the range unchanged.
		assertEquals(pinched, view(st, false)); // a lifted finger ends the pinch
	}
}
