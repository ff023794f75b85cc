/*
 * Click handler that clears the model selection and opens the editor.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ModelResetClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ModelResetClickListener(ModellActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
 		// A null selection is what the save handler treats as a new model.
 		this.activity.selectedModel = null;
  		this.activity.showModelEditor();
	}
}
