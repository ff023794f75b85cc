/*
 * Forwards each click to openSelectedPlace on the held MapsActivity; the clicked view itself is
 * not examined.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsSecondButtonListener implements View.OnClickListener {
	private MapsActivity activity;
	
	MapsSecondButtonListener(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openSelectedPlace();
	}
}
