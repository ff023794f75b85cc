/*
 * Leaves the event screen: sets the window's soft input mode, drops the pending event, shows the
 * event list and switches the tab host to activity.savedTab.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class VorgangTabListener
  implements View.OnClickListener
{
	VorgangTabListener(VorgangActivity paramVorgangActivity) {
		activity = paramVorgangActivity;
	}

	private VorgangActivity activity;


	public final void onClick(View paramView)
	{
		activity.getWindow().setSoftInputMode(3);
		VorgangActivity.clearPendingEvent(activity);
		activity.showEventList();
		ValleVexActivity.tabHost.setCurrentTab(activity.savedTab);
	}
}
