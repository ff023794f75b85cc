/*
 * For any button, this turns demo mode on, reloads the data store and reveals the demo-off button.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;
import android.view.View;

final class DemoOffDialogListener implements DialogInterface.OnClickListener {
	private ValleVexActivity activity;
	
	DemoOffDialogListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.demoMode = true;
		DataStore.instance.load(ValleVexActivity.instance);
		View demoOffButton = activity.findViewById(R.id.btDemoOff);
		// findViewById returns null when the current layout has no such view, so the button is
		// shown only if it exists.
		if (demoOffButton!=null) demoOffButton.setVisibility(View.VISIBLE);
	}
}
