/*
 * Click handler that delegates every click to the MapsActivity's openSelectedPlace, ignoring the
 * clicked view.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsFirstButtonListener implements View.OnClickListener {
	private MapsActivity activity;
	
	MapsFirstButtonListener(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openSelectedPlace();
	}
}
