/*
 * Each click launches the headspeed app through the stored ValleVexActivity.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ValleVexFirstButtonListener implements View.OnClickListener {
	private ValleVexActivity activity;
	
	ValleVexFirstButtonListener(final ValleVexActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.launchHeadspeedApp();
	}
}
