/*
 * Click handler for the map overlay that opens the currently selected place through the map
 * activity.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsOverlayClickListener
  implements View.OnClickListener
{
	MapsOverlayClickListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	private MapsActivity activity;

	public final void onClick(View paramView)
	{
		activity.openSelectedPlace();
	}
}
