/*
 * Click handler for the follow-position toggle on the map. It asks the main activity for location
 * updates and, when the toggle is on and a fix is known, moves the map to the current position.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.ToggleButton;

final class LocationFollowListener implements View.OnClickListener {
	private MapsActivity activity;
	
	LocationFollowListener(MapsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		ToggleButton tb = (ToggleButton) v;
		
		// The pin flag is cleared first, so it ends up true only for an accurate fix.
		this.activity.pinToOwnPosition = false;
		ValleVexActivity.instance.requestLocation(true);
		if (tb.isChecked()) {
			if (ValleVexActivity.instance.lastLocation != null) {
				// A fix more accurate than 50 pins the map, zooms in to at least level 16 and
				// jumps to the position. A coarser fix only animates towards it.
				if (ValleVexActivity.instance.lastLocation.getAccuracy() < 50) {
					this.activity.pinToOwnPosition = true;
					if (this.activity.mapView.getZoomLevel() < 16) {
					  this.activity.mapController.setZoom(16);
					}
					this.activity.mapController.setCenter(ValleVexActivity.instance.currentGeoPoint());
				}
				else {
					this.activity.mapController.animateTo(ValleVexActivity.instance.currentGeoPoint());
				}
			}
		}
		// The position overlay follows the toggle even when there is no fix yet.
		this.activity.showPosition = tb.isChecked();
		this.activity.mapView.invalidate();
	}
}
