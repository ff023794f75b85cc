/*
 * Redraws the map view when the positive button is pressed. Negative, neutral and any other value
 * leave it untouched.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

public final class MapsActivityInvalidateDialogListener implements DialogInterface.OnClickListener {
	private MapsActivity activity;
	
	public MapsActivityInvalidateDialogListener(final MapsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
			// invalidate only schedules a redraw, which then runs the map's overlays again.
			case DialogInterface.BUTTON_POSITIVE: activity.mapView.invalidate(); break;
			case DialogInterface.BUTTON_NEGATIVE: break;
			case DialogInterface.BUTTON_NEUTRAL: break;
		}
	}
}
