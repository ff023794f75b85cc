/*
 * Dialog button handler that takes the main activity out of demo mode and hides its demo-off
 * button.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;
import android.view.View;

final class DemoDisableListener implements DialogInterface.OnClickListener {
	private ValleVexActivity activity;
	
	DemoDisableListener(ValleVexActivity activity) { 
		this.activity = activity;
	}
	
    public final void onClick(DialogInterface dialog, int whichButton) {
    	activity.demoMode=false;
    	View b = activity.findViewById(R.id.btDemoOff);
    	// The button is hidden only if the current layout contains it.
    	if (b != null) b.setVisibility(View.GONE);
    }
}
