package net.vallevex.lipo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The online jobs against the stand-in service (stubs/onlineservice; hosts via -Djdk.net.hosts.file). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private Process service;

	@Before
	public void startService() throws Exception {
		service = new ProcessBuilder("python3", "stubs/onlineservice/server.py").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/onlineservice.log"))).start();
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
		service.waitFor();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** runs the main looper until the background task's reply has been handled */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
	}

	static ValleVexActivity startWithDemoData() throws Exception {
		AppHost.writeData(new String(Files.readAllBytes(Paths.get("src/main/res/raw/demodata.xml")), "UTF-8"));
		ValleVexActivity main = AppHost.start();
		AppHost.dialog().dismiss(); // News
		return main;
	}

	static void png(String name) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(AppHost.appDir(), name))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void pilotProfileIsRegisteredPostedAndOpened() throws Exception {
		png("m1.png");
		png("pilot.png");
		ModellActivity m = AppHost.tab(startWithDemoData(), 1);
		TableRow profileRow = (TableRow) ((TableLayout) m.findViewById(R.id.modelTable)).getChildAt(0);
		profileRow.getChildAt(1).performClick();
		((EditText) m.findViewById(R.id.teName)).setText("Ace");
		m.findViewById(R.id.btUpdateProfile).performClick();
		assertEquals(m.getString(R.string.nicklen), toast());

		((EditText) m.findViewById(R.id.teName)).setText("Ace Pilot");
		((CheckBox) m.findViewById(R.id.cbOnlineBackup)).setChecked(true);
		m.findViewById(R.id.btUpdateProfile).performClick();
		await(() -> !m.uploading);
		// the service counts what arrived: register, 3 model lines, m1.png, pilot.png, data.xml, publish
		assertTrue(toast(), ShadowToast.showedToast("Profile of Ace Pilot published: 3 models, 2 pictures and the backup"));
		assertEquals("Ace Pilot", ValleVexActivity.instance.registrationCode);
		assertTrue(ValleVexActivity.instance.spareFlagD && DataStore.instance.models.get(0).dirty);

		profileRow = (TableRow) ((TableLayout) m.findViewById(R.id.modelTable)).getChildAt(0);
		profileRow.getChildAt(1).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(1); // open the profile page
		String page = shadowOf(m).getNextStartedActivity().getDataString();
		assertTrue(page, page.startsWith("http://www.modelpilots.example/pilots/Ace+Pilot.html?uuid="));

		stopService();
		profileRow.getChildAt(1).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0); // edit
		m.findViewById(R.id.btUpdateProfile).performClick();
		await(() -> !m.uploading);
		assertEquals("Error: No Network ?", toast());
	}
}
