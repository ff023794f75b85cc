/*
 * Forwards each tap to showUnratedLocation of the map activity and passes nothing from the tapped
 * view.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsRefreshClickListener implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsRefreshClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.showUnratedLocation();
	}

}
