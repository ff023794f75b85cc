package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class AkkusDischargeDialogListener implements DialogInterface.OnClickListener {

	private AkkusActivity activity;
	
	AkkusDischargeDialogListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Indices 0–4 start an action for the selected battery's sequence, with 0 as the second
	 * argument. Index 5 stores the sequence in statAkkuNumber and switches to tab 3. Index 6 opens
	 * the editor.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (i == 0) {
			VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.Flight);
		}
		if (i == 1) {
			VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.FlightLoad);
		}
		if (i == 2) {
			VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.FlightStore);
		}
		if (i == 3) {
			VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.Discharge);
		}
		if (i == 4) {
			VorgangActivity.getInstance().openNewEvent(activity.selectedAkku.sequence, 0, ActionType.Store);
		}
		if (i == 5) {
			ValleVexActivity.instance.statAkkuNumber = activity.selectedAkku.sequence;
			ValleVexActivity.tabHost.setCurrentTab(3);
		}
		if (i == 6) {
			activity.showEditor(0);
		}
	}

}
