/*
 * Plays the device for the tests: it mounts external storage in Robolectric's environment, writes
 * the app's data file there, launches the main activity with fresh statics, switches tabs, finds
 * the latest dialog and clicks its buttons, and collects visible texts or draws a screenshot. Each
 * step that can post work ends in idle(), so queued main-thread tasks have run before a test
 * looks.
 */
package net.vallevex.lipo.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The device's part for the start and the tests: SD card, data files, launching, screens. */
public final class AppHost {
	/**
	 * Tab tags by tab index; tab() looks the tab's activity up under TABS[i].
	 */
	public static final String[] TABS = { "akku", "model", "action", "stat", "maps" };

	private AppHost() {
	}

	/** the app's folder on external storage, made on a mounted SD card */
	public static File appDir() {
		// The mounted state is set on every call, so storage is available before the folder is
		// made or written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/net.vallevex.lipo/files");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The download folder on external storage, the one the maps screen scans for .rclog files.
	 */
	public static File downloadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		return dir;
	}

	/** writes data.xml to external storage */
	public static void writeData(String xml) throws IOException {
		Files.write(new File(appDir(), "data.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** starts the main activity as the launcher does; statics of an earlier run are cleared first */
	public static ValleVexActivity start() {
		appDir();
		// Cleared so that the new activity builds its own data and singleton instead of reusing
		// those of an earlier start in the same test.
		DataStore.instance = null;
		ValleVexActivity.instance = null;
		// setup() takes the activity through create, start and resume, as a launch would.
		ValleVexActivity activity = Robolectric.buildActivity(ValleVexActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** the activity of tab i (0 batteries .. 4 maps), created when the tab was first shown */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(ValleVexActivity main, int i) {
		main.getTabHost().setCurrentTab(i);
		// The tab's activity is created when the tab is first selected; idle lets its queued work
		// finish.
		idle();
		return (T) main.getLocalActivityManager().getActivity(TABS[i]);
	}

	/** the dialog shown last, or null */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	public static void clickYes(AlertDialog dialog) {
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** the texts of the shown TextViews (buttons included) below a view, in order */
	public static void texts(View v, List<String> out) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are skipped; kept texts are trimmed and have line breaks turned into
			// spaces.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}

	/** draws the activity's window into a PNG file */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// At least 1 pixel each way, since a bitmap cannot be created with zero width or height,
		// as with a window not laid out yet.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// Makes the target folder so the file can be opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
