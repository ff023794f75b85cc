package net.vallevex.lipo.free;

import android.content.DialogInterface;

public final class StatResetDialogListener implements android.content.DialogInterface.OnClickListener {

	private StatActivity activity;
	
	public StatResetDialogListener(StatActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only the positive button zeroes statAkkuNumber and statModelNumber and refreshes the stats. Any other
	 * button does nothing.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: 
			ValleVexActivity.instance.statAkkuNumber = 0;
			ValleVexActivity.instance.statModelNumber = 0;
			activity.refreshData();
            break;
		}
	}

}
