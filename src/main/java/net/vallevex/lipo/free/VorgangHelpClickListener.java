package net.vallevex.lipo.free;

import android.view.View;

final class VorgangHelpClickListener implements View.OnClickListener {

	private VorgangActivity activity;
	
	VorgangHelpClickListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view)
    {
        // Passes the clicked view to showEventMenu, just as VorgangViewClickListener does.
        activity.showEventMenu(view);
    }

}
