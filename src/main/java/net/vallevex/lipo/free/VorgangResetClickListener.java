package net.vallevex.lipo.free;

import android.view.View;

final class VorgangResetClickListener implements View.OnClickListener {

	private VorgangActivity activity;
	
	VorgangResetClickListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		// Resets the ValleVexActivity instance, not the VorgangActivity that holds this listener.
		ValleVexActivity rcscoutactivity = ValleVexActivity.instance;
		rcscoutactivity.reset();
	}

}
