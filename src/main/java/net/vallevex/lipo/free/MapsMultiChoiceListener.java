/*
 * Handles multi-choice dialog clicks: counts set entries in the activity's typeFilter, resets all
 * to true when none are set, and, if a map view exists, reapplies filters and redraws it.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

public final class MapsMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private MapsActivity activity;
	
	public MapsMultiChoiceListener(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        int count = 0;
        for (boolean b: activity.typeFilter) {
        	if (b) count++;
        }
        
        // never allow all filters to be deselected
        if (count == 0) {
        	for (int i = 0; i < activity.typeFilter.length; i++) {
        		activity.typeFilter[i] = true;
        	}
        }
        
        // Without a map view the array is still corrected but not applied.
        if (activity.mapView != null) {
        	activity.applyFilters();
        	activity.mapView.invalidate();
        }
    }
}
