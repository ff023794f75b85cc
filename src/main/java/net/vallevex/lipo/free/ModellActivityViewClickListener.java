package net.vallevex.lipo.free;

import android.view.View;

final class ModellActivityViewClickListener implements View.OnClickListener {
	private ModellActivity    activity;
	
	ModellActivityViewClickListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		// Passes the clicked view on to the activity's onProfileClicked.
		activity.onProfileClicked(view);
	}
}
