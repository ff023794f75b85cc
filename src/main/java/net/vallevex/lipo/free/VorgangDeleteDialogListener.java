package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class VorgangDeleteDialogListener implements DialogInterface.OnClickListener {

	private VorgangActivity activity;
	
	VorgangDeleteDialogListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Item 0 starts a discharge with 0 for both numeric arguments. Item 1 removes pendingEvent,
	 * saves the data, then recomputes the statistics.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (i == 0) {
			activity.openNewEvent(0, 0, ActionType.Discharge);
		}
		else {
			if (i == 1) {
				DataStore datastore = DataStore.instance;
				datastore.actions.remove(activity.pendingEvent);
				DataStore.instance.saveDataInteractive(VorgangActivity.getInstance());
				// Statistics are recomputed only after the removal has been saved.
				DataStore.instance.updateStatistics();
			}
		}
	}

}
