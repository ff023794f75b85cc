/*
 * Calls savePlace(-1) on the map activity on each tap, the same call as MapsHideClickListener
 * makes.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsClearClickListener2 implements View.OnClickListener {

	private MapsActivity activity;
	
	MapsClearClickListener2(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		activity.savePlace(-1);
	}

}
