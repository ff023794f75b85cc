package net.vallevex.lipo.free;

import android.view.View;

final class AkkusViewClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusViewClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Passes the clicked view to showAkkuMenu, just as AkkusRowClickListener does.
	 */
	public final void onClick(View view) {
		activity.showAkkuMenu(view);
	}

}
