package net.vallevex.lipo.free;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class RatingSubmitClickListener implements View.OnClickListener {
	private MapsActivity activity;
	
	RatingSubmitClickListener(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        MapPoint2 p = activity.selectedPlace;
        // Without a selected place, the point of the open detail group is used.
        if (p == null && activity.detailGroup != null) {
        	p = activity.detailGroup.anchor;
        }
        
        if (p != null) {
	        // A sortOrder of -1 or a zero remoteId means the point cannot be rated; the notice is
	        // shown and the dialog still closes.
	        if (p.sortOrder == -1 || p.remoteId == 0) {
	    		Toast.makeText(activity.getBaseContext(), activity.getResources().getText(R.string.noRating), Toast.LENGTH_LONG).show();
	    	} else {
		    	ServerRequest2 req = new ServerRequest2(activity, "remark", false);
		        
		        EditText t = (EditText)activity.detailDialog.findViewById(R.id.detRemark);
		        if (t != null) {
			        // At least three characters are needed, unless an image is attached, which may
			        // go with empty text.
			        if (t.getText().toString().length() >= 3 || activity.remarkImagePath != null) {
			        	req.type = activity.remarkImagePath;
				        req.addParam("remark", t.getText().toString());
				        // The point's remoteId serves as its id.
				        req.addParam("id", "" + p.remoteId);
				        req.addParam("gpsx", p.longitude);
				        req.addParam("gpsy", p.latitude);
				        req.addParam("gpsac", p.accuracy);
				        
				        activity.sendRequest(new ServerRequest2[]{req});
			        } else {
			        	Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getText(R.string.noCommentGiven), Toast.LENGTH_SHORT).show();
			        	// keep the dialog open so the user can enter a comment
			        	return;
			        }
		        }
	        }
        }

        // Reached after sending, after the no-rating notice, with no point, or without the remark
        // field.
        if (activity.detailDialog != null) {
            activity.detailDialog.dismiss();
            activity.detailDialog = null;
        }
	}
}
