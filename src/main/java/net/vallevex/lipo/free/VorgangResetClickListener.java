package net.vallevex.lipo.free;

import android.view.View;

final class VorgangResetClickListener implements View.OnClickListener {

	private VorgangActivity activity;
	
	VorgangResetClickListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		// Starts the barcode scanner through the ValleVexActivity instance (install offer when missing).
		ValleVexActivity.instance.startScan();
	}

}
