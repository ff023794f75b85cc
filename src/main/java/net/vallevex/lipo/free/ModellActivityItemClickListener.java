package net.vallevex.lipo.free;

import android.view.View;

final class ModellActivityItemClickListener implements View.OnClickListener {
	private ModellActivity    activity;
	
	ModellActivityItemClickListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		// Same forwarding to onProfileClicked as for the view click listener.
		activity.onProfileClicked(view);
	}  
}
