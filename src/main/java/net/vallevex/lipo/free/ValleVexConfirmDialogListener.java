/*
 * Every button of the dialog calls openProMarket. The which argument is never checked.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexConfirmDialogListener implements DialogInterface.OnClickListener {
	private ValleVexActivity activity;
	
	ValleVexConfirmDialogListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.openProMarket();
	}
}
