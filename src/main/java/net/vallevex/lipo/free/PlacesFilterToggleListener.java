/*
 * Toggle handler for the user's own places, which is active only with a registration code.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

final class PlacesFilterToggleListener implements View.OnClickListener {
	private MapsActivity activity;
	
	PlacesFilterToggleListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		// With a code shorter than 2 characters, the button's own checked state still flips, but
		// showOwn is left as it was.
		if (ValleVexActivity.instance.registrationCode.length() < 2) {
			// ohne Registrierungscode keine Aktion
		}
		else {
			// The rating panel is refreshed before the filter change.
			this.activity.refreshRatingPanel();
			
			ToggleButton tb = (ToggleButton) v;
			// The flag is set before applyFilters, and the toast reports the group count after
			// filtering.
			this.activity.showOwn = tb.isChecked();
			this.activity.applyFilters();
			if (tb.isChecked()) {
				String _items_ = this.activity.getResources().getString(R.string.myPlaces);
				Toast.makeText(this.activity.getBaseContext(), this.activity.visibleGroups.size() + " " + _items_, Toast.LENGTH_SHORT).show();
			}
			this.activity.mapView.invalidate();
		}
	}
}
