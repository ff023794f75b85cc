/*
 * Keeps a ModellActivity reference but goes through the static ValleVexActivity.instance, which
 * must already be set.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ValleVexModelClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ValleVexModelClickListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		ValleVexActivity.instance.launchHeadspeedApp();
	}	
}
