/*
 * Toggle handler that shows or hides other users' places on the map and reports how many groups
 * are visible.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

final class OtherPlacesToggleListener implements View.OnClickListener {
	private MapsActivity activity;
	
	OtherPlacesToggleListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		ToggleButton tb = (ToggleButton) v;
		// The flag is set before applyFilters, so filtering uses the new state. The count in the
		// toast is taken after filtering.
		this.activity.showOther = tb.isChecked();
		this.activity.applyFilters();
		if (tb.isChecked()) {
			String _items_ = this.activity.getResources().getString(R.string.otherPlaces);
			Toast.makeText(this.activity.getBaseContext(), this.activity.visibleGroups.size() + " " + _items_, Toast.LENGTH_SHORT).show();
		}
		this.activity.mapView.invalidate();
	}
}
