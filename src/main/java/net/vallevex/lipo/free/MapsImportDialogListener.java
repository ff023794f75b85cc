package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class MapsImportDialogListener implements DialogInterface.OnClickListener {

	private MapsActivity activity;
	
	MapsImportDialogListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Builds a single request. showPoi stays true until MapsDialogConfirmListener sets it
		// back to false.
		ServerRequest2 request = new ServerRequest2(activity, "", false);
		request.type = "rcclubs.kmz.rclog";
		request.tag = "http://www.clubdata.example/rcclubs.rcl";
		ValleVexActivity.instance.showPoi = true;
		activity.sendRequest(new ServerRequest2[] { request });
	}

}
