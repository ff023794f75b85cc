/*
 * Each click turns demo mode off through the stored ValleVexActivity.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ValleVexSecondButtonListener implements View.OnClickListener {
	private ValleVexActivity activity;

	ValleVexSecondButtonListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View arg0) {
		activity.disableDemo();
	}
}
