/*
 * On any spinner selection, calls the static updateActionVisibility with the activity. The chosen
 * item is not passed on, and clearing the selection does nothing.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.AdapterView;

final class VorgangSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

	private VorgangActivity activity;
	
	VorgangSelectedListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int i, long l) {
		VorgangActivity.updateActionVisibility(activity);
	}

	public final void onNothingSelected(AdapterView adapterview) {
	}

}
