/*
 * Calls savePlace(2) on the map activity on each tap, the same call as MapsZoomClickListener
 * makes.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsDetailClickListener implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsDetailClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.savePlace(2);
	}

}
