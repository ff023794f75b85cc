/*
 * Toolbar click handler that opens the currently selected place, the same action as the overlay
 * handler.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsToolbarClickListener
  implements View.OnClickListener
{
	MapsToolbarClickListener(MapsActivity activity) {
		this.activity = activity;
	}

	private MapsActivity activity;

	public final void onClick(View paramView)
	{
		activity.openSelectedPlace();
	}
}
