/*
 * Calls savePlace(-1) on the map activity on each tap, the same call as MapsDeselectClickListener
 * makes.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsResetClickListener implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsResetClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.savePlace(-1);
	}

}
