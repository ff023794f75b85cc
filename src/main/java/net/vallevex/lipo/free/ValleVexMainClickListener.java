/*
 * Each click starts a scan on the stored ValleVexActivity.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ValleVexMainClickListener implements View.OnClickListener {
	private ValleVexActivity activity;
	
	ValleVexMainClickListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.startScan();
	}
}
