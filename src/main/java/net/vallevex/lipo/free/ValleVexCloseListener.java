/*
 * Dialog button listener that hands every click to the main activity it was built with.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexCloseListener implements DialogInterface.OnClickListener {
	private ValleVexActivity activity;
	
	ValleVexCloseListener(ValleVexActivity activity) {
		this.activity = activity;
	}
	
    /**
     * Any button opens the app's own market page.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
    	this.activity.openFreeMarket();
    }
}
