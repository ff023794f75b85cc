/*
 * List-dialog handler that copies the leading number of the chosen main-gear entry into the model
 * form.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class MaingearSelectListener implements DialogInterface.OnClickListener {
	private ModellActivity activity;
	
	MaingearSelectListener(ModellActivity activity) {
		this.activity = activity;
	}
	
    public final void onClick(DialogInterface dialog, int item) {
    	// An entry without a space makes substring throw. The empty catch then leaves the field
    	// unchanged.
    	try {
    		String[] items = this.activity.getResources().getStringArray(R.array.maingears);
    		String sel = items[item];
    		// Zähnezahl steht vor dem ersten Leerzeichen
    		String selPart = sel.substring(0,sel.indexOf(" "));    		
      		this.activity.mainGearField.setText(ModellActivity.parseDoubleOrZero(selPart) + "");
    	}
    	catch (Exception e) {
    	}
    }
}
