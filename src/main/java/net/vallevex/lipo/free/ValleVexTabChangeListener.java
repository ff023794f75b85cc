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
		// Every tab switch refreshes the location first and then refreshes the tabs.
		activity.refreshLocation();
		ValleVexActivity.refreshTabs(activity);
	}	
}
