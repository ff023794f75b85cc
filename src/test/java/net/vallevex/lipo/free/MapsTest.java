/*
 * Exercises the maps tab on the data.xml written by open(). Flights with coordinates become
 * places, places group by type and distance, and the toggles, filter dialog, rating dialog, pins,
 * long presses and POI files are driven through views, touch events and rendering. The map is
 * drawn into a bitmap before taps, since the label bounds used for hits are read from the places
 * after drawing. A touch is a down event, a looper advance and an up event. registrationCode acts
 * as the nickname that taps need.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.maps.GeoPoint;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Maps tab on own data. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	ValleVexActivity main;
	MapsActivity m;

	/** data.xml with models 1 Heli, 2 Plane, 3 Glider, the places, flights (model, gpsx, gpsy, gpsac), a fix at 47.3/8.5 */
	MapsActivity open(String places, boolean fix, double... f) throws Exception {
		String s = "<data><models>";
		// Models 1 to 3 take the place types Heli, Plane and Glider in that order.
		for (int i = 1; i < 4; i++) s += "<model><id>" + i + "</id><name>M</name><placetype>" + "Heli Plane Glider".split(" ")[i - 1] + "</placetype></model>";
		s += "</models><actions>";
		// Each flight uses four values: model id, gpsx as longitude, gpsy as latitude and gpsac as
		// accuracy; flights are one minute apart.
		for (int i = 0; i < f.length; i += 4)
			s += "<action><modelid>" + (int) f[i] + "</modelid><actiontype>Flight</actiontype><date>" + (1757145600000L + i * 60000)
					+ "</date><gpsx>" + f[i + 1] + "</gpsx><gpsy>" + f[i + 2] + "</gpsy><gpsac>" + f[i + 3] + "</gpsac></action>";
		AppHost.writeData(s + "</actions><places>" + places + "</places></data>");
		main = AppHost.start();
		main.registrationCode = "pilot";
		if (fix) main.lastLocation = fix(10);
		return m = AppHost.tab(main, 4);
	}

	static Location fix(float acc) {
		Location l = new Location("gps");
		l.setLatitude(47.3);
		l.setLongitude(8.5);
		l.setAccuracy(acc);
		return l;
	}

	static String place(int id, String type, int rating, double x, double y) {
		return "<place><id>" + id + "</id><placetype>" + type + "</placetype><rating>" + rating + "</rating><gpsx>" + x + "</gpsx><gpsy>" + y + "</gpsy></place>";
	}

	Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		m.mapView.draw(new Canvas(b));
		return b;
	}

	/** a touch on the map held for ms (0 = a tap) */
	void touch(float x, float y, long ms) {
		long t = SystemClock.uptimeMillis();
		// The up event comes ms + 50 after the down, with the looper advanced ms in between, so
		// 1000 gives a long press and 0 a tap.
		m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		m.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + ms + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	void tapLabel(MapPoint2 p) {
		draw();
		touch(p.bounds.centerX(), p.bounds.centerY(), 0);
	}

	String info() {
		return ((TextView) m.findViewById(R.id.tvMapsRatinginfo)).getText().toString();
	}

	void click(int id) {
		m.findViewById(id).performClick();
		AppHost.idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the background's colour tells the satellite view
	public void flightsAtTheFixMakeOnePlaceLabelledAtTheOwnPositionAndFollowCentresOnIt() throws Exception {
		// Two heli flights at one spot make one place with 2 flights; the nearby plane flight
		// makes a second place.
		open("", false, 1, 8.5, 47.3, 8, 1, 8.5, 47.3, 8, 2, 8.501, 47.3005, 8);
		assertEquals(2, DataStore.instance.places.size());
		MapPoint2 heli = DataStore.instance.places.get(0);
		assertEquals(2, heli.flights);
		assertEquals(1, m.visibleGroups.size()); // the plane place 90 m off joins the heli's group
		assertEquals(heli.toGeoPoint().getLongitudeE6(), m.mapView.getMapCenter().getLongitudeE6()); // no fix: at the first place
		main.lastLocation = fix(100);
		click(R.id.tgMapsFollow);
		assertEquals(12, m.mapView.getZoomLevel()); // a coarse fix only pans
		click(R.id.tgMapsFollow);
		main.lastLocation = fix(10);
		click(R.id.tgMapsFollow);
		assertEquals(16, m.mapView.getZoomLevel());
		assertEquals(47300000, m.mapView.getMapCenter().getLatitudeE6());
		assertEquals(8500000, m.mapView.getMapCenter().getLongitudeE6());
		draw();
		Point own = m.mapView.getProjection().toPixels(main.currentGeoPoint(), null);
		// The own position, 6 pixels higher, lies inside the heli place's label.
		assertTrue(heli.bounds + " " + own, heli.bounds.contains(own.x, own.y - 6));
		int plain = draw().getPixel(1, 1);
		click(R.id.tgMapsSat);
		// Satellite view changes the background pixel and checks the second toggle too; turning
		// that one off restores both.
		assertTrue(draw().getPixel(1, 1) != plain && ((CompoundButton) m.findViewById(R.id.tgMapsSat2)).isChecked());
		click(R.id.tgMapsSat2);
		assertFalse(draw().getPixel(1, 1) != plain || ((CompoundButton) m.findViewById(R.id.tgMapsSat)).isChecked());
	}

	@Test
	public void placesJoinWithin200mPerTypeSkipFlightsWithoutAFixAndSyncedPlacesMerge() throws Exception {
		// Glider place 5 already exists. Model 1 flies at 0, 151 m and 227 m east, and model 2
		// flies 167 m north and 278 m south. Then come one flight at 0.05/0.05, one with accuracy
		// 250 and one for unknown model 9.
		open(place(5, "Glider", 1, 9, 47), false, 1, 8.5, 47.3, 8, 1, 8.502, 47.3, 8, 1, 8.503, 47.3, 8, 2, 8.5, 47.3015, 8,
				2, 8.5, 47.2975, 8, 1, 0.05, 0.05, 8, 1, 8.6, 47.3, 250, 9, 8.7, 47.3, 8);
		String got = "";
		// Numbering continues after the stored place 5. The flight at 0.05/0.05, the one with
		// accuracy 250 and the one of model 9 add nothing, and the two plane flights, 445 m apart,
		// stay separate.
		for (MapPoint2 p : DataStore.instance.places) got += p.sortOrder + "" + p.type.name().charAt(0) + p.flights + " ";
		assertEquals("5G0 6H2 7H1 8P1 9P1 ", got); // 151 m joins, 227 m does not
		// Four groups result: place 8, 167 m from place 6, joins its group, and the others stand
		// alone.
		assertEquals(4, m.visibleGroups.size());
		MapPoint2 p6 = DataStore.instance.places.get(1);
		assertSame(DataStore.instance.places.get(3), p6.detail.models[PlaceType.Plane.ordinal()]); // 167 m
		MapPoint2 q = DataStore.instance.newPlace();
		q.longitude = 8.501;
		q.latitude = 47.3;
		q.count = 4;
		// A synced place 75 m from place 6 is merged into it: place 6 takes its count of 4 and
		// keeps its own position.
		DataStore.instance.addPlace(q);
		assertEquals(4, p6.count);
		assertEquals(8.5, p6.longitude, 0);
		q.type = PlaceType.Boat;
		// With type Boat the same place matches none and is added as the sixth.
		DataStore.instance.addPlace(q);
		assertEquals(6, DataStore.instance.places.size());
	}

	@Test
	public void filterAndToggleChangeTheGroupsNeverAllTypesOff() throws Exception {
		open(place(1, "Heli", 2, 8.5, 47.3) + place(2, "Plane", 1, 8.51, 47.3) + place(0, "Car", 0, 8.52, 47.3), false);
		assertEquals(3, m.visibleGroups.size());
		click(R.id.btMapsFilter);
		ListView lv = AppHost.dialog().getListView();
		assertEquals(7, lv.getCount()); // POIs and the six place types
		// Item 1 turns off the first place type, so one group disappears and the first character
		// of mapSelection becomes 0.
		lv.performItemClick(null, 1, 1);
		assertEquals(2, m.visibleGroups.size());
		assertEquals("011111", main.mapSelection);
		// Turning off the other five types would leave none on, so the selection returns to all
		// six on.
		for (int i = 2; i < 7; i++) lv.performItemClick(null, i, i);
		assertEquals("111111", main.mapSelection);
		assertTrue(main.showPoi);
		click(R.id.tgMapsOwn);
		// Each of the own and other toggles changes which groups remain visible.
		assertEquals(1, m.visibleGroups.size());
		click(R.id.tgMapsOwn);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("3 "));
		click(R.id.tgMapsOther);
		assertEquals(2, m.visibleGroups.size());
	}

	@Test
	public void ratingATappedPlaceSavesItAndNextWalksTheUnratedOnes() throws Exception {
		// Three flights 0.01° apart make three unrated places.
		open("", false, 1, 8.5, 47.3, 8, 2, 8.51, 47.3, 8, 1, 8.52, 47.3, 8);
		MapPoint2 p1 = DataStore.instance.places.get(0);
		main.registrationCode = "";
		Object before = AppHost.dialog();
		tapLabel(p1);
		assertSame(before, AppHost.dialog()); // no nickname: taps are ignored
		main.registrationCode = "pilot";
		tapLabel(p1);
		// The info line ends with the number of unrated places: 3 before rating, 2 after.
		assertTrue(info().endsWith("(3)"));
		AppHost.dialog().findViewById(R.id.btMapsRate2).performClick();
		assertEquals(2, p1.rating);
		assertTrue(info().endsWith("(2)"));
		String xml = new String(Files.readAllBytes(new File(AppHost.appDir(), "data.xml").toPath()), "UTF-8");
		// Only rated places are written to the file.
		assertTrue(xml, xml.contains("<place><id>1</id><placetype>Heli</placetype><remark></remark><rating>2</rating><gpsx>8.5</gpsx><gpsy>47.3</gpsy>"));
		assertFalse(xml, xml.contains("<place><id>2"));
		// Next walks the unrated places at indices 1 and 2, then wraps back to the first of them.
		for (int i : new int[] { 1, 2, 1 }) {
			click(R.id.btMapsNext);
			GeoPoint g = DataStore.instance.places.get(i).toGeoPoint();
			assertEquals(g.getLongitudeE6(), m.mapView.getMapCenter().getLongitudeE6());
		}
	}

	@Test
	public void pinMakesANewPlaceGoesAfter30sOrABottomTapAndLongPressNavigates() throws Exception {
		open(place(1, "Heli", 2, 8.5, 47.3), false);
		int h = m.mapView.getHeight();
		draw();
		// A tap on an empty spot sets a pin and shows a hint; a tap near the bottom edge removes
		// it.
		touch(40, 100, 0);
		String hint = info();
		touch(40, h - 5, 0);
		assertEquals("", info());
		touch(40, 100, 0);
		java.lang.reflect.Field f = MapOverlay.class.getDeclaredField("lastTouchTime");
		f.setAccessible(true);
		// Moving the private last-touch time 31 s back lets the next draw drop the pin after its
		// 30 seconds.
		f.set(m.mapView.getOverlays().get(0), new Date(System.currentTimeMillis() - 31000));
		draw();
		assertEquals("", info());
		Object before = AppHost.dialog();
		touch(40, 100, 0); // the old pin is gone: a new one
		assertSame(before, AppHost.dialog());
		assertEquals(hint, info());
		// A tap next to the pin opens the place dialog. Choosing Car and rating 3 makes place 2 at
		// the pin's map position and saves it.
		touch(42, 102, 0);
		Spinner sp = (Spinner) AppHost.dialog().findViewById(R.id.spMapsPlaceType);
		sp.setSelection(PlaceType.Car.ordinal());
		AppHost.dialog().findViewById(R.id.btMapsRate3).performClick();
		MapPoint2 p = DataStore.instance.places.get(1);
		GeoPoint g = m.mapView.getProjection().fromPixels(40, 100);
		assertEquals("2 Car 3 " + g.getLongitudeE6() / 1E6 + " " + g.getLatitudeE6() / 1E6, p.sortOrder + " " + p.type + " " + p.rating + " " + p.longitude + " " + p.latitude);
		assertTrue(new String(Files.readAllBytes(new File(AppHost.appDir(), "data.xml").toPath()), "UTF-8").contains("<id>2</id><placetype>Car</placetype>"));
		draw();
		Rect b = DataStore.instance.places.get(0).bounds;
		// A long press 20 px right of a label's centre navigates to that place; a long press on
		// open map navigates to the touched point.
		touch(b.centerX() + 20, b.centerY(), 1000);
		assertEquals("google.navigation:q=47.3,8.5", Shadows.shadowOf(m).getNextStartedActivity().getDataString());
		touch(300, h / 2 + 60, 1000);
		g = m.mapView.getProjection().fromPixels(300, h / 2 + 60);
		assertEquals("google.navigation:q=" + g.getLatitudeE6() / 1E6 + "," + g.getLongitudeE6() / 1E6, Shadows.shadowOf(m).getNextStartedActivity().getDataString());
	}

	void waitPois() throws Exception {
		// Polls at most 100 × 50 ms while the POI loader is busy, idling the main looper between
		// polls.
		for (int i = 0; i < 100 && m.kmzBusy; i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
	}

	@Test
	public void poiFilesWithin5DegreesAreLoadedDrawnAndToastTheirLabel() throws Exception {
		// Each line is longitude;latitude;label. West, V1, V2 and East lie within 5° of the fix at
		// 8.5 and Far at 20.0 does not, while the two malformed lines count as neither. The .txt
		// file is not read.
		Files.write(new File(AppHost.downloadDir(), "c.rclog").toPath(),
				"8.40;47.3;West\n8.48;47.3;V1\n8.52;47.3;V2\n8.6;47.3;East\n20.0;47.3;Far\nbad\n8.5;x;Bad\n".getBytes("UTF-8"));
		Files.write(new File(AppHost.downloadDir(), "c.txt").toPath(), "8.5;47.3;Txt\n".getBytes("UTF-8"));
		open("", true);
		waitPois();
		assertEquals("4 POI's loaded 1 skipped", ShadowToast.getTextOfLatestToast());
		// typeFilter[0] turns on POIs so they are drawn and can be tapped.
		m.typeFilter[0] = true;
		draw();
		touch(m.kmzFiles.get(1).kind + 5, m.kmzFiles.get(1).rank, 0); // V1, the first drawn
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("V1\n"));
		// With loadAll the distance limit no longer applies, so Far loads too.
		main.loadAll = true;
		m.loadPoiFiles();
		waitPois();
		assertEquals("5 POI's loaded 0 skipped", ShadowToast.getTextOfLatestToast());
	}
}
