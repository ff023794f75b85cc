package net.vallevex.lipo.free;

import android.widget.TabHost;

final class ValleVexTabChangeListener implements TabHost.OnTabChangeListener {
	private ValleVexActivity activity;

	ValleVexTabChangeListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	// TabHost.OnTabChangeListener
	@Override
	public final void onTabChanged(final String tabname) {
		// Every tab switch refreshes the location first and then shows the scan panel on tabs 0-1 only.
		activity.refreshLocation();
		activity.updateScanPanel(null);
	}	
}
