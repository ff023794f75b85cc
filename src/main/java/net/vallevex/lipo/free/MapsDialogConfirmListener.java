package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class MapsDialogConfirmListener implements DialogInterface.OnClickListener {

	private MapsActivity activity;
	
	MapsDialogConfirmListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Clears showPoi, which the import dialog sets to true before it sends its request.
		ValleVexActivity.instance.showPoi = false;
	}

}
