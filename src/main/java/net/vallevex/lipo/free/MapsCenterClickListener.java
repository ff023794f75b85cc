/*
 * Forwards each tap on the attached view to openSelectedPlace of the map activity and ignores the
 * view.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsCenterClickListener implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsCenterClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.openSelectedPlace();
	}

}
