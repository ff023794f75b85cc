/*
 * Click handler that opens the model options for the clicked view.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ModelViewClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ModelViewClickListener(ModellActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		this.activity.showModelOptions(v);
	}
}
