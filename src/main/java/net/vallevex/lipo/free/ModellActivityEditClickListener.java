/*
 * Forwards every click to ModellActivity.showMainGearDialog, passing along the view that was
 * clicked.
 */
package net.vallevex.lipo.free;

import android.view.View;

final class ModellActivityEditClickListener implements View.OnClickListener {
	private ModellActivity activity;

	ModellActivityEditClickListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		activity.showMainGearDialog(view);
	}
}
