package net.vallevex.lipo.free;

import android.view.View;

final class AkkusRefreshClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusRefreshClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Opens the sort dialog of the activity. The clicked view itself is not used.
	 */
	public final void onClick(View view) {
		activity.showSortDialog();
	}

}
