/*
 * Tests of the online features against a local HTTP service that is started as a Python process
 * before each test and stopped after it. The app's background tasks deliver their replies on the
 * main looper, so await alternates sleeping with idling until a condition holds. The tests cover
 * registering, publishing and opening a pilot profile, the nickname registration on the map tab,
 * place sync with merging, remarks on the detail page, and the club list import. otherPilot uses
 * http to seed the service with a second device's data before the app starts.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The online jobs against the stand-in service (stubs/onlineservice; hosts via -Djdk.net.hosts.file). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * One service process per test; it is started in startService and stopped in stopService.
	 */
	private Process service;

	@Before
	public void startService() throws Exception {
		// Both output streams are appended to target/onlineservice.log, so failures can be traced
		// afterwards.
		service = new ProcessBuilder("python3", "stubs/onlineservice/server.py").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/onlineservice.log"))).start();
		// Polls port 80 up to 100 times, sleeping 100 ms after each failed connect, about 10 s in
		// all. It returns at the first accepted connection.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
			}
		}
		fail("the stand-in service did not start");
	}

	@After
	public void stopService() throws Exception {
		service.destroy();
		// Waiting for the process to end frees the port before the next test. A second call after
		// a manual stop does nothing, because the process has already exited.
		service.waitFor();
	}

	static String toast() {
		// String.valueOf turns a missing toast into "null", so the contains and startsWith checks
		// never meet null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** runs the main looper until the background task's reply has been handled */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 s. A timeout returns quietly and leaves the
		// failure to the assertions that follow.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
	}

	static String demo() throws IOException {
		// The app's own demo data, with 3 models and 2 rated places; it is used as data.xml and as
		// the other pilot's backup.
		return new String(Files.readAllBytes(Paths.get("src/main/res/raw/demodata.xml")), "UTF-8");
	}

	static ValleVexActivity start(String data) throws Exception {
		AppHost.writeData(data);
		ValleVexActivity main = AppHost.start();
		// Only dismissed, not confirmed, unlike ModellActivityTest.
		AppHost.dialog().dismiss(); // News
		return main;
	}

	/** a Heli place of the own, at 8.5 / 47.3 rated +2 */
	static final String OWN = "<data><models><model><id>1</id><name>Heli</name><placetype>Heli</placetype></model></models>"
			+ "<places><place><id>1</id><placetype>Heli</placetype><rating>2</rating><gpsx>8.5002</gpsx><gpsy>47.3001</gpsy>"
			+ "<gpsac>20.0</gpsac></place></places></data>";

	static String http(String url, String type, String body) throws IOException {
		// With a body, setDoOutput turns the request into a POST; without one it stays a GET. An
		// error status makes getInputStream throw IOException.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** another pilot's device registers and posts its data.xml backup (the demo data: 2 rated places) */
	static void otherPilot() throws IOException {
		String url = "http://www.flightlog.example/map.php", form = "application/x-www-form-urlencoded";
		// Registers the nickname Other Pilot under uuid u2 first, before its backup is posted.
		http(url, form, "cmd=register&nickname=Other+Pilot&uuid=u2");
		http("http://www.modelpilots.example/map.php", "multipart/form-data;boundary=b",
				"--b\r\nContent-Disposition: form-data; name=\"uploadedfile\";filename=\"bk.xml\"\r\n\r\n" + demo() + "\r\n--b--\r\n");
		// The final call is a pprofile command for u2 with token bk.
		http(url, form, "cmd=pprofile&type=99&line=0&token=bk&uuid=u2");
	}

	/** taps the label of a place on the drawn map */
	static void tap(MapsActivity maps, MapPoint2 place) {
		View v = maps.mapView;
		// Drawing into an off-screen bitmap first gives the place its label rectangle, which the
		// tap then hits at its centre.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		Rect b = place.bounds;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, b.exactCenterX(), b.exactCenterY(), 0));
		}
		AppHost.idle();
	}

	static void png(String name) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(AppHost.appDir(), name))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void pilotProfileIsRegisteredPostedAndOpened() throws Exception {
		// The model 1 picture and the pilot picture are the two pictures counted in the publish
		// toast.
		png("m1.png");
		png("pilot.png");
		ModellActivity m = AppHost.tab(start(demo()), 1);
		TableRow profileRow = (TableRow) ((TableLayout) m.findViewById(R.id.modelTable)).getChildAt(0);
		profileRow.getChildAt(1).performClick();
		((EditText) m.findViewById(R.id.teName)).setText("Ace");
		m.findViewById(R.id.btUpdateProfile).performClick();
		// Ace is refused for length, with the nicklen message.
		assertEquals(m.getString(R.string.nicklen), toast());

		((EditText) m.findViewById(R.id.teName)).setText("Ace Pilot");
		((CheckBox) m.findViewById(R.id.cbOnlineBackup)).setChecked(true);
		m.findViewById(R.id.btUpdateProfile).performClick();
		await(() -> !m.uploading);
		// the service counts what arrived: register, 3 model lines, m1.png, pilot.png, data.xml, publish
		assertTrue(toast(), ShadowToast.showedToast("Profile of Ace Pilot published: 3 models, 2 pictures and the backup"));
		assertEquals("Ace Pilot", ValleVexActivity.instance.registrationCode);
		assertTrue(ValleVexActivity.instance.pilotPicturePosted && DataStore.instance.models.get(0).picturePosted);

		profileRow = (TableRow) ((TableLayout) m.findViewById(R.id.modelTable)).getChildAt(0);
		profileRow.getChildAt(1).performClick();
		// Once a profile exists, tapping the row opens a menu: item 0 edits and item 1 opens the
		// page.
		shadowOf(AppHost.dialog()).clickOnItem(1); // open the profile page
		String page = shadowOf(m).getNextStartedActivity().getDataString();
		assertTrue(page, page.startsWith("http://www.modelpilots.example/pilots/Ace+Pilot.html?uuid="));
		// The reply holds a tel URI and a web page; only the web page is started.
		new ModellUpdateTask(m).onPostExecute("<data><uri>tel:123</uri><uri>http://www.modelpilots.example/pilots/Ace+Pilot.html</uri></data>");
		assertEquals("http://www.modelpilots.example/pilots/Ace+Pilot.html", shadowOf(m).getNextStartedActivity().getDataString());
		assertNull(shadowOf(m).getNextStartedActivity()); // web pages only

		stopService();
		// With the service down, marking m1.png as not posted makes its upload, the first request,
		// fail.
		DataStore.instance.models.get(0).picturePosted = false; // m1.png to post again: its upload, the first request, fails
		profileRow.getChildAt(1).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0); // edit
		m.findViewById(R.id.btUpdateProfile).performClick();
		await(() -> !m.uploading);
		assertEquals("Error: No Network ?", toast());
	}

	@Test
	public void mapsRegisterSyncPlacesRemarkAndDetailPage() throws Exception {
		otherPilot();
		ValleVexActivity main = start(OWN);
		// The position lies near both places, within the 100 km radius of the sync.
		main.lastLocation = new Location("gps");
		main.lastLocation.setLongitude(8.51);
		main.lastLocation.setLatitude(47.31);
		MapsActivity maps = AppHost.tab(main, 4);
		View accept = maps.findViewById(R.id.btRegisterAccept);
		// Nicknames compare without case, so this collides with the other pilot's Other Pilot. The
		// accept button is enabled again after the refusal.
		maps.nicknameField.setText("other pilot"); // taken (in other case)
		accept.performClick();
		await(() -> accept.isEnabled());
		assertTrue(accept.isEnabled());
		assertEquals("Error: the nickname other pilot is taken", toast());
		maps.nicknameField.setText("Own Pilot");
		accept.performClick();
		await(() -> main.registrationCode.length() > 0);
		assertEquals("Own Pilot", main.registrationCode);
		assertEquals(View.GONE, maps.findViewById(R.id.llMapsRegister).getVisibility());

		// Menu item 1 syncs the places.
		maps.onOptionsItemSelected(new RoboMenuItem(1)); // sync places
		await(() -> toast().contains("places"));
		assertEquals("2 places within 100 km", toast());
		List<MapPoint2> places = DataStore.instance.places;
		MapPoint2 own = places.get(0), glider = places.get(1);
		assertEquals(2, places.size());
		// the other pilot's Heli place (rating 4, 6 flights) merged into the own one; his Glider place shown
		assertEquals("1 1 6 4.0", own.sortOrder + " " + own.count + " " + own.remoteFlights + " " + own.remoteRating);
		assertTrue(own.remoteId > 0 && glider.sortOrder == 0 && glider.type == PlaceType.Glider && glider.detail != null);

		tap(maps, own);
		maps.placeDialog.findViewById(R.id.btMapsDetail).performClick();
		WebView web = maps.detailDialog.findViewById(R.id.wvMapsDetail);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.flightlog.example/map.php?cmd=detail&id=" + own.remoteId + "&"));
		EditText remark = maps.detailDialog.findViewById(R.id.detRemark);
		remark.setText("ok");
		maps.detailDialog.findViewById(R.id.btMapsRemark).performClick();
		// A remark as short as ok is refused, and the dialog stays open.
		assertEquals(maps.getString(R.string.noCommentGiven), toast());
		remark.setText("Short grass, no trees");
		maps.detailDialog.findViewById(R.id.btMapsRemark).performClick();
		// A valid remark closes the detail dialog before the reply comes back.
		assertEquals(null, maps.detailDialog);
		await(() -> toast().startsWith("Remark"));
		assertEquals("Remark saved, 1 on this place", toast());

		// the detail page shows the remark; its pilot link opens in the browser
		Matcher link = Pattern.compile("href='([^']*)'>Own Pilot</a> [-0-9: ]+: Short grass, no trees").matcher(http(url, null, null));
		assertTrue(link.find());
		// Returning true keeps the pilot link out of the WebView; it opens in the browser with the
		// app's uuid added.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		assertEquals(link.group(1) + "?uuid=" + main.uuid, shadowOf(maps).getNextStartedActivity().getDataString());
	}

	@Test
	public void clubListIsImportedAndShownAsPois() throws Exception {
		MapsActivity maps = AppHost.tab(start(OWN), 4);
		// Menu item 2 imports the club list after confirmation.
		maps.onOptionsItemSelected(new RoboMenuItem(2));
		AppHost.clickYes(AppHost.dialog());
		await(() -> maps.kmzFiles.size() > 0);
		assertTrue(new File(AppHost.downloadDir(), "rcclubs.kmz.rclog").exists());
		// 12 clubs, 2 of them more than 5 degrees from the map centre
		assertEquals(10, maps.kmzFiles.size());
		assertTrue(maps.typeFilter[0]);
	}
}
