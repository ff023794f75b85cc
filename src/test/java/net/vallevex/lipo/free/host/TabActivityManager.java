/*
 * Keeps one Robolectric activity controller per tab id, and the shown one in current, which both
 * getters read; only startActivity changes either, so lookups reflect the last tab started.
 */
package net.vallevex.lipo.free.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: Robolectric's ActivityThread can't launch the tab activities of a TabActivity, so each
 * tab's activity is built once per id here and its window handed to the TabHost; as on a device,
 * the tab left is paused and the tab shown again is resumed.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManager {
	private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
	private ActivityController<? extends Activity> current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> tab = activities.get(id);
		// Pause the previous tab before a new one is created, so two tabs are never resumed at
		// once; starting the id already shown skips both pause and resume.
		if (tab != current && current != null) {
			current.pause();
		}
		if (tab == null) {
			// On a first start, the intent must name a component whose class is an Activity, or
			// Class.forName or asSubclass throws.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			activities.put(id, tab);
		} else if (tab != current) {
			tab.resume();
		}
		current = tab;
		return tab.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> tab = activities.get(id);
		return tab == null ? null : tab.get();
	}
}
