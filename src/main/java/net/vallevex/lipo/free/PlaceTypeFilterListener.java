/*
 * Opens a multi-choice filter dialog over the place types, with an extra "show POI" entry placed
 * first.
 */
package net.vallevex.lipo.free;

import android.app.AlertDialog;
import android.view.View;

final class PlaceTypeFilterListener implements View.OnClickListener {
	private MapsActivity activity;
	
	PlaceTypeFilterListener(MapsActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		String[] items = this.activity.getResources().getStringArray(R.array.placetype);
		// Place type i moves to index i+1, so 3 types give 4 entries. typeFilter must hold exactly
		// that many flags, because the dialog reads and updates it by index.
		CharSequence[] newItems = new CharSequence[items.length + 1];
		
		for (int i=0; i<items.length; i++) {
			newItems[i+1] = items[i];
		}
		newItems[0] = this.activity.getResources().getString(R.string.showpoi);
		
		new AlertDialog.Builder(v.getContext())
		.setTitle("Filter")
		.setMultiChoiceItems(newItems, this.activity.typeFilter, new MapsMultiChoiceListener(this.activity))
		.setPositiveButton("OK", new MapsActivityInvalidateDialogListener(this.activity))
		.create().show();
	}
}
