/*
 * Dialog button listener bound to one model screen, which does the actual page opening.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ModelDialogCancelListener implements DialogInterface.OnClickListener {
	private ModellActivity activity;
	
	ModelDialogCancelListener(ModellActivity activity) { 
		this.activity = activity;
	}
	
    /**
     * Any button opens the profile page through openProfileInBrowser.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
    	this.activity.openProfileInBrowser();
    }
}
