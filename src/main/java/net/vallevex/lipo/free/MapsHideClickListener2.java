/*
 * Click handler that hides the clicked view itself and then refreshes the map's rating panel.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsHideClickListener2 implements View.OnClickListener {
	private MapsActivity activity;

	MapsHideClickListener2(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		v.setVisibility(View.GONE);
		this.activity.refreshRatingPanel();
	}
}
