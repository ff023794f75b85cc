/*
 * Dialog button handler with an empty body. A press changes no state here, and the activity field
 * is never read.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class MapsDialogNoopListener implements DialogInterface.OnClickListener {

	private MapsActivity activity;
	
	MapsDialogNoopListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialogInterface, int i) {
	}

}
