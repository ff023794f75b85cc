/*
 * Pilot options menu. Item 0 edits the pilot, item 1 opens the profile in a browser, and item 2
 * asks first. Other indices are ignored.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ModelOptionsDialogListener implements DialogInterface.OnClickListener {
	private ModellActivity activity;
	
	ModelOptionsDialogListener(ModellActivity activity) {
		this.activity = activity;
	}
	
    public final void onClick(DialogInterface dialog, int item) {
    	if (item == 0) {
    		this.activity.showPilotEditor();
    	}
    	if (item == 1) {
    		this.activity.openProfileInBrowser();
    	}
    	if (item == 2) {
    		this.activity.askOpenProfile();
    	}
    }
}
