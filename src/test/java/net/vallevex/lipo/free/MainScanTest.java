/*
 * Checks the main screen's scan handling. The scan button either asks to install a scanner app or
 * starts its scan intent, and scanned codes are fed back through onActivityResult with a
 * SCAN_RESULT extra. Depending on the code and the state of the battery or model, a reply opens
 * the event editor with a preset kind, fills a parallel battery spinner, opens the battery editor,
 * creates a battery from a comma-separated code, or toasts that the code is invalid. The helpers
 * check the current tab and map spinner positions back to ids.
 */
package net.vallevex.lipo.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.ViewGroup;
import android.widget.*;
import com.google.zxing.integration.android.IntentIntegrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** main screen: scanning */
@RunWith(RobolectricTestRunner.class)
public class MainScanTest {
	static void scan(ValleVexActivity main, String code) {
		main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		AppHost.idle();
	}

	static int selected(Activity a, int spinner) {
		return ((Spinner) a.findViewById(spinner)).getSelectedItemPosition();
	}

	static void editor(ActionType kind, int akku, int model) {
		VorgangActivity v = VorgangActivity.instance;
		assertEquals(2, ValleVexActivity.tabHost.getCurrentTab());
		// Spinner positions map to kinds, battery ids and model ids through the editor's own
		// lists, so the checks compare ids rather than positions.
		assertEquals(kind, v.actionTypes.get(selected(v, R.id.spAction)));
		assertEquals(akku, (int) v.akkuIds.get(selected(v, R.id.spActionAkku)));
		assertEquals(model, (int) v.modelIds.get(selected(v, R.id.spActionModel)));
	}

	static String editorNumber() {
		assertEquals(0, ValleVexActivity.tabHost.getCurrentTab());
		return ((EditText) AkkusActivity.instance.findViewById(R.id.teId)).getText().toString();
	}

	@Test
	public void scanButtonOffersInstallElseStartsScanner() {
		ValleVexActivity main = AppHost.start();
		main.findViewById(R.id.btScan).performClick();
		// With no app to handle the scan intent the click shows the install dialog; once one
		// resolves it, the click starts the scan intent.
		assertEquals(main.getString(R.string.installscanner), shadowOf(AppHost.dialog()).getMessage());
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);
		main.findViewById(R.id.btScan).performClick();
		assertEquals(scan.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void repliesStartEventOpenOrImportBatteryElseToast() throws Exception {
		AppHost.writeData(MainScreenTest.data());
		ValleVexActivity main = AppHost.start();
		VorgangActivity events = VorgangActivity.instance;
		scan(main, "a1"); // charged: flight
		editor(ActionType.Flight, 1, 2);
		events.onBackPressed();
		scan(main, "a2"); // flown: load
		editor(ActionType.Load, 2, 2);
		events.findViewById(R.id.ibAddAkku).performClick();
		scan(main, "a3"); // in the editor: fills the first battery spinner still on "-"
		Spinner added = (Spinner) ((ViewGroup) events.findViewById(R.id.llParalellakkus)).getChildAt(0);
		assertEquals(3, (int) events.akkuIds.get(added.getSelectedItemPosition()));
		events.onBackPressed();
		scan(main, "m2");
		editor(ActionType.Flight, 3, 2);
		events.onBackPressed();
		scan(main, "a4"); // inactive
		// An inactive battery opens the battery editor on tab 0 instead of an event.
		assertEquals("4", editorNumber());
		int toasts = ShadowToast.shownToastCount();
		// The six comma-separated fields create battery 9 with group 2200, category 3, charge rate
		// 2, note Pack and 5 start cycles, then open its editor.
		scan(main, "2200,3,2,Pack,5,9");
		assertEquals("9", editorNumber());
		Flight b = DataStore.instance.findAkku(9);
		assertEquals("2200 3 2 pack 5", b.group + " " + b.category + " " + b.chargeRate + " " + b.note.toLowerCase() + " " + b.startCycles);
		assertEquals(toasts, ShadowToast.shownToastCount()); // no "invalid code"
		scan(main, "xyz");
		// An unknown code is toasted with its text after "QR:".
		assertEquals("QR:xyz " + main.getString(R.string.invalidcode), ShadowToast.getTextOfLatestToast());
	}
}
