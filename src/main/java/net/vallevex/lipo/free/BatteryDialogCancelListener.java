/*
 * Dialog button listener whose click handler does nothing, so the dialog closes and no data
 * changes.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class BatteryDialogCancelListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private AkkusMenuDialogListener holder;

	BatteryDialogCancelListener(AkkusMenuDialogListener holder) {
		this.holder = holder;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
