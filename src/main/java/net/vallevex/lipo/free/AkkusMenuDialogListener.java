/*
 * Handles a two-item menu for the selected entry. Item 0 calls showEditor with 0, and item 1 opens
 * a yes/no dialog whose buttons go to ModelDeleteConfirmListener and BatteryDialogCancelListener.
 * Any other index does nothing.
 */
package net.vallevex.lipo.free;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AkkusMenuDialogListener implements DialogInterface.OnClickListener {

	final AkkusActivity activity;
	
	AkkusMenuDialogListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.showEditor(0);
		}
		if (which == 1) {
			// The dialog is built on the selected view's context, so selectedView must be set
			// before item 1 is picked.
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity.selectedView.getContext());
			// The title joins sequence and note with one space; sequence 7 and note "Spare" give
			// "7 Spare".
			builder.setTitle((new StringBuilder(String.valueOf(activity.selectedAkku.sequence)).append(" ").append(activity.selectedAkku.note).toString()));
			builder.setMessage(activity.getResources().getString(R.string.reallydeletebattery));
			builder.setPositiveButton(R.string.Yes, new ModelDeleteConfirmListener(this));
			builder.setNegativeButton(R.string.No, new BatteryDialogCancelListener(this));
			builder.show();
		}
	}

}
