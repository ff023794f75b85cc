/*
 * Turns the five items of a battery action dialog into actions on the battery picked in
 * AkkusActivity. Items 0 to 2 open a new event in VorgangActivity for that battery's sequence,
 * each with its own ActionType. Item 3 jumps to tab 3, item 4 opens the editor, and any other
 * index does nothing.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class AkkusActionDialogListener implements DialogInterface.OnClickListener {
	private AkkusActivity    activity;
	
	AkkusActionDialogListener(final AkkusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {           
		if (which==0) VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.Load);
		if (which==1) VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.LoadFlight);
		if (which==2) VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.Store);
		if (which==3) {
			// statAkkuNumber is set before the tab switch, so the value is already in place when
			// tab 3 opens.
			ValleVexActivity.instance.statAkkuNumber = activity.selectedAkku.sequence;		                
			ValleVexActivity.tabHost.setCurrentTab(3);
		}
		if (which==4) activity.showEditor(0);	                
	}
}
