/*
 * Dialog button handler with an empty body for the main activity. A press changes no state here.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexNoopDialogListener implements android.content.DialogInterface.OnClickListener {

	private ValleVexActivity activity;
	
	ValleVexNoopDialogListener(ValleVexActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialogInterface, int i) {
	}

}
