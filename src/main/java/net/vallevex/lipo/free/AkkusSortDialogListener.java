/*
 * Handles the battery sort dialog. Item 3 is not a sort key: it switches the app to its empty
 * state, but only while no battery is stored. Every other index is kept in
 * ValleVexActivity.akkuSort, and the shared battery list is then re-sorted and refreshed.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.util.Collections;

final class AkkusSortDialogListener implements DialogInterface.OnClickListener {
	private AkkusActivity    activity;
	
	AkkusSortDialogListener(final AkkusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {           
		// When no batteries exist, this hides tab 0, shows tab 1 and saves emptyState with the
		// settings. Otherwise only a toast appears and nothing changes.
		if (which==3) {
			if (DataStore.instance.akkus.size()==0) {
				ValleVexActivity.instance.emptyState = true;
				ValleVexActivity.tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
	           	ValleVexActivity.tabHost.setCurrentTab(1);
	           	DataStore.saveSettings(AkkusActivity.instance);
			} else {
				Toast.makeText(AkkusActivity.instance, "You allready enterd batteries", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Any other item is stored in akkuSort. The list is re-sorted and refreshed only when
		// the choice changed.
		if (ValleVexActivity.instance.akkuSort!=which) {
           	ValleVexActivity.instance.akkuSort  = which;
           	DataStore.instance.saving = true;
           	// akkuSort is assigned before this sort. Any ordering that reads it therefore sees the
           	// new choice.
           	Collections.sort(DataStore.instance.akkus);
           	activity.refreshList();
		}
	}
}
