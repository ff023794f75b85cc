/*
 * Calls savePlace(-1) on the map activity on each tap, the same call as MapsClearClickListener2
 * makes.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsHideClickListener implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsHideClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.savePlace(-1);
	}

}
