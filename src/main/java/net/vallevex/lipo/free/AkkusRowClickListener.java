package net.vallevex.lipo.free;

import android.view.View;

final class AkkusRowClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusRowClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Passes the clicked view to showAkkuMenu, just as AkkusViewClickListener does.
	 */
	public final void onClick(View view) {
		activity.showAkkuMenu(view);
	}

}
