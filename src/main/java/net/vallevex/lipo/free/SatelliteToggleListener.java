/*
 * Toggle handler for satellite view that refreshes the rating panel only while no update has been
 * sent.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.ToggleButton;

final class SatelliteToggleListener implements View.OnClickListener {
	private MapsActivity activity;
	
	SatelliteToggleListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		if (!this.activity.updateSent) {
			this.activity.refreshRatingPanel();
		}
		
		ToggleButton tb = (ToggleButton) v;
		// The map mode follows the toggle's checked state after the click.
		boolean checked = tb.isChecked();
		this.activity.mapView.setSatellite(checked);
		this.activity.mapView.invalidate();
	}	
}
