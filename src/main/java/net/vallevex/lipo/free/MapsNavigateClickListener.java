/*
 * Click handler that opens the help text at its "#Maps" anchor through the main activity.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsNavigateClickListener implements View.OnClickListener {
	private MapsActivity activity;
	
	MapsNavigateClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		ValleVexActivity.instance.openHelp("#Maps");
	}
}
