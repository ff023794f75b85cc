/*
 * Runs the app once, screenshots every tab and prints the texts shown, as a tool to look at
 * screens rather than a test with assertions.
 */
package net.vallevex.lipo.free;

import android.app.AlertDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs ValleVexActivity on the Robolectric device with an SD card. With -Ddata=FILE that
 * file is the data.xml on the card; without it a first start answers Yes to Welcome (demo data).
 * Writes target/screens/tab<i>-<name>.png and prints what each tab shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Ddata=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void run() throws Exception {
		String data = System.getProperty("data");
		// An empty data property counts as absent.
		if (data != null && data.length() > 0) {
			AppHost.writeData(new String(Files.readAllBytes(new File(data).toPath()), "UTF-8"));
		}
		ValleVexActivity main = AppHost.start();
		AlertDialog d = AppHost.dialog();
		// The first dialog may be missing or already closed. Its text is printed before it is
		// confirmed.
		if (d != null && d.isShowing()) {
			List<String> t = new ArrayList<>();
			AppHost.texts(d.getWindow().getDecorView(), t);
			System.out.println("dialog: " + t);
			AppHost.clickYes(d);
		}
		// The screens property can move the output folder.
		File dir = new File(System.getProperty("screens", "target/screens"));
		for (int i = 0; i < AppHost.TABS.length; i++) {
			main.getTabHost().setCurrentTab(i);
			// Idling after the tab switch lets the tab lay itself out before the screenshot.
			AppHost.idle();
			File png = new File(dir, "tab" + i + "-" + AppHost.TABS[i] + ".png");
			AppHost.screenshot(main, png);
			List<String> t = new ArrayList<>();
			AppHost.texts(main.getTabHost().getTabContentView(), t);
			System.out.println("tab " + i + " " + AppHost.TABS[i] + " -> " + png + "\n  " + String.join(" | ", t));
		}
	}
}
