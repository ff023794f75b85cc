/*
 * Model list context menu. Item 0 opens the editor, and item 1 asks for delete confirmation.
 */
package net.vallevex.lipo.free;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ModelMenuDialogListener implements DialogInterface.OnClickListener {
	/**
	 * The holding activity is package-visible for the listeners this menu hands itself to.
	 */
	final ModellActivity activity;
	
	ModelMenuDialogListener(ModellActivity activity) {
		this.activity = activity;
	}
	
    public final void onClick(DialogInterface dialog, int item) {
    	if (item == 0) {
    		this.activity.showModelEditor();
    	}
    	if (item == 1) {
    		AlertDialog.Builder b = new AlertDialog.Builder(ModellActivity.instance);
    		// The confirmation is titled with the model's number and name. Yes and No each get a
    		// listener built from this menu.
    		b.setTitle(this.activity.selectedModel.number + " " + this.activity.selectedModel.model);
    		b.setMessage(this.activity.getResources().getString(R.string.reallydeletemodel));
    		b.setPositiveButton(R.string.Yes, new DeleteBatteryDialogListener(this));
    		b.setNegativeButton(R.string.No, new ModelDeleteCancelListener(this));
    		b.show();
    	}
    }
}
