/*
 * Applies the filter chosen in a spinner to the event list; a different filter object restarts
 * paging at offset 0 and refreshes the list.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.AdapterView;

final class VorgangSelectionListener
  implements AdapterView.OnItemSelectedListener
{
	VorgangSelectionListener(VorgangActivity activity) {
		this.activity = activity;
	}

	private VorgangActivity activity;

	public final void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		
		try {
			// Filters are compared by reference, so selecting the same item again does nothing.
			// Any exception while reading the filter list falls back to no filter, offset 0 and a
			// refresh.
			if(activity.selectedFilter != activity.filterItems.get(paramInt)) {
				activity.selectedFilter = activity.filterItems.get(paramInt);
				activity.pageOffset = 0;
				activity.refreshEventList(true);
			}
		}
		catch(Exception ex) {
			activity.selectedFilter = null;
			activity.pageOffset = 0;
			activity.refreshEventList(true);
		}
	}

	public final void onNothingSelected(AdapterView<?> paramAdapterView)
	{
	}
}
