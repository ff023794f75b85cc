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
			if(activity.selectedItem != activity.spinnerItems.get(paramInt)) {
				activity.selectedItem = activity.spinnerItems.get(paramInt);
				activity.offset = 0;
				activity.refreshList(true);
			}
		}
		catch(Exception ex) {
			activity.selectedItem = null;
			activity.offset = 0;
			activity.refreshList(true);
		}
	}

	public final void onNothingSelected(AdapterView<?> paramAdapterView)
	{
	}
}
