package net.vallevex.lipo.free;

import android.view.View;

final class VorgangViewClickListener implements View.OnClickListener {

	private VorgangActivity activity;
	
	VorgangViewClickListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		// Passes the clicked view to showEventMenu, just as VorgangHelpClickListener does.
		activity.showEventMenu(view);
	}

}
