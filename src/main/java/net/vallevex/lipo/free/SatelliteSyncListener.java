/*
 * Toggle handler that switches satellite view and mirrors its state onto the main satellite
 * toggle.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.ToggleButton;

final class SatelliteSyncListener implements View.OnClickListener {
	private MapsActivity activity;
	
	SatelliteSyncListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		ToggleButton tb = (ToggleButton) v;
		ToggleButton scBox = (ToggleButton) this.activity.findViewById(R.id.tgMapsSat);
		// Copying the state keeps both toggles showing the same mode.
		scBox.setChecked(tb.isChecked());
		this.activity.mapView.setSatellite(tb.isChecked());
		this.activity.mapView.invalidate();
	}
}
