/*
 * When the dialog closes by any path, clears the activity's detailDialog reference so later code
 * sees no open dialog.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class RemarkDialogDismissListener implements DialogInterface.OnDismissListener {
	private MapsActivity activity;
	
	RemarkDialogDismissListener(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
        activity.detailDialog = null;
	}   
}
