/*
 * Spinner selection handler whose two callbacks are both empty. It behaves like
 * VorgangNoopItemSelectedListener, so no selection change has an effect.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.AdapterView;

final class VorgangNoopSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

	private VorgangActivity activity;
	
	VorgangNoopSelectedListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
	}

	public final void onNothingSelected(AdapterView adapterview) {
	}

}
