/*
 * Click handler that clears the map screen's detail view by calling showDetail with no cluster.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class MapsClearClickListener
  implements View.OnClickListener
{
	MapsClearClickListener(MapsActivity activity) {
		this.activity = activity;
	}

	private MapsActivity activity;
	public final void onClick(View paramView)
	{
		activity.showDetail((ModelCluster)null);
	}
}
