/*
 * Dialog button listener that does nothing, so declining a deletion changes no data.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ModelDeleteCancelListener implements DialogInterface.OnClickListener {
	private ModelMenuDialogListener owner;
	
	ModelDeleteCancelListener(ModelMenuDialogListener owner) { 
		this.owner = owner;
	}
	
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
