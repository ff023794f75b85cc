/*
 * Model action menu handler. Item 0 starts a new flight event and item 1 a new service event for
 * the selected model. Item 2 opens the editor and item 3 shows statistics.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ModelActionDialogListener implements DialogInterface.OnClickListener {
	private ModellActivity activity;
	
	ModelActionDialogListener(ModellActivity activity) {
		this.activity = activity;
	}
	
    public final void onClick(DialogInterface dialog, int item) {
    	if (item == 0) {
  			VorgangActivity.getInstance().openNewEvent(0, this.activity.selectedModel.number, ActionType.Flight);
    	}
    	if (item == 1) {
  			VorgangActivity.getInstance().openNewEvent(0, this.activity.selectedModel.number, ActionType.Service);
    	}
    	if (item == 2) {
    	  	this.activity.showModelEditor();
    	}
    	if (item == 3) {
    		// The model number is set on the main activity before tab 3 is selected. Indices above
    		// 3 do nothing.
    		ValleVexActivity.instance.statModelNumber=this.activity.selectedModel.number;
    		ValleVexActivity.tabHost.setCurrentTab(3);
    	}
    }
}
