/*
 * Handles a back tap by clearing the activity's selection and then calling showEditor with
 * argument 0.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class AkkusBackClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusBackClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		activity.resetSelection();
		activity.showEditor(0);
	}

}
