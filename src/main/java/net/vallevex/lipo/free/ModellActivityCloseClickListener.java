package net.vallevex.lipo.free;

import android.view.View;

final class ModellActivityCloseClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ModellActivityCloseClickListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		// Close clicks ignore the view and go back to the model list.
		activity.showModelList();
	}
}
