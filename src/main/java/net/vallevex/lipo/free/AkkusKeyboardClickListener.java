/*
 * On a tap, sets the activity window to keep the soft keyboard hidden and then calls showAkkuList
 * to redraw the list.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.view.WindowManager;

final class AkkusKeyboardClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusKeyboardClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity.showAkkuList();
	}

}
