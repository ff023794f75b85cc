/*
 * Click handler that saves the pilot profile and returns to the model list only when saving
 * reports success.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ModelValidateClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ModelValidateClickListener(ModellActivity activity) { 
		this.activity = activity;
	}  
	
	public final void onClick(View v) {
		boolean validate = this.activity.savePilotProfile();
		// On failure the editor stays open for correction.
		if (validate) {
			this.activity.showModelList();
		}
	}
}
