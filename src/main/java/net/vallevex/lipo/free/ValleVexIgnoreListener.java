/*
 * Dialog button listener with an empty handler, so pressing it changes no state.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexIgnoreListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private ValleVexActivity activity;
	
	ValleVexIgnoreListener(ValleVexActivity activity) {
		this.activity = activity;
	}
	
    /**
     * Nothing runs on click, and the dialog simply closes without changing any setting.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
