/*
 * Click listener whose only action is calling openSelectedPlace on its MapsActivity, whatever view
 * was clicked.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsThirdButtonListener implements View.OnClickListener {
	private MapsActivity activity;
	
	MapsThirdButtonListener(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openSelectedPlace();
	}

}
