/*
 * Calls savePlace(3) on the map activity on each tap, the only listener here that passes 3.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsTrackClickListener implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsTrackClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.savePlace(3);
	}

}
