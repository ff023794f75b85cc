/*
 * Dialog button listener with an empty handler, so pressing it changes no state.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexDismissListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private ValleVexActivity activity;
	
	ValleVexDismissListener(ValleVexActivity activity) {
		this.activity = activity;
	}
	
    /**
     * The dialog closes by itself, and the stored activity is never read here.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
