package net.vallevex.lipo.free;

import android.view.View;

final class ModelCalcClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ModelCalcClickListener(ModellActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Opens the view dialog; the model fields are not touched here.
	 */
	public final void onClick(View v) {
		this.activity.showTabVisibilityDialog();
	}
}
