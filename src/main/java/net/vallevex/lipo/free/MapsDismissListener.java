/*
 * Sets placeDialog on the map activity to null once the dialog is dismissed, so the activity stops
 * holding it.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class MapsDismissListener implements DialogInterface.OnDismissListener {

	private MapsActivity activity;
	
	MapsDismissListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onDismiss(DialogInterface dialogInterface) {
		activity.placeDialog = null;
	}

}
