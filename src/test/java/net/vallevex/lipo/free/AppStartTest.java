/*
 * Starts the app, accepts the demo data and checks that there are five tabs, each of which creates
 * its own activity class when selected and shows its content view attached and visible. It then
 * checks that the batteries tab shows more than three visible texts.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void demoStartShowsFiveTabsEachWithItsOwnScreen() {
		ValleVexActivity main = AppHost.start();
		AppHost.clickYes(AppHost.dialog()); // Welcome: demo data
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		Class<?>[] screens = { AkkusActivity.class, ModellActivity.class, VorgangActivity.class, StatActivity.class, MapsActivity.class };
		for (int i = 0; i < 5; i++) {
			Activity tab = AppHost.tab(main, i);
			assertNotNull("tab " + i, tab);
			assertEquals(screens[i], tab.getClass());
			View content = main.getTabHost().getCurrentView();
			assertTrue("tab " + i + " shows its window", content.getParent() != null && content.getVisibility() == View.VISIBLE);
		}
		List<String> texts = new ArrayList<>();
		// Switching back to tab 0 puts the batteries screen into the tab content before its texts
		// are collected.
		AppHost.tab(main, 0);
		AppHost.texts(main.getTabHost().getTabContentView(), texts);
		assertTrue(texts.toString(), texts.size() > 3);
	}
}
