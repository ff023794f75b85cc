/*
 * Each click opens the online help, and any exception it throws is caught and ignored.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ValleVexSafeButtonListener implements View.OnClickListener {
	private ValleVexActivity activity;
	
	ValleVexSafeButtonListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View arg0) {
		try { activity.openOnlineHelp(); } catch (Exception e) {}
	}
}
