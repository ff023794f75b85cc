/*
 * Forwards every click to ModellActivity.onPickClick, passing along the view that was clicked.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ModellActivityPickClickListener implements View.OnClickListener {
	private ModellActivity activity;

	ModellActivityPickClickListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		activity.onPickClick(view);
	}
}
