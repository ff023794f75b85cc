package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexResetDialogListener implements DialogInterface.OnClickListener {
	private ValleVexActivity activity;
	
	ValleVexResetDialogListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Every button opens the headspeed app's market page. The which argument is not checked.
		activity.openHeadspeedMarket();
	}
}
