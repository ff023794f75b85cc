/*
 * Deletes the model chosen in the activity behind the given menu listener. It then removes every
 * logged action whose modelId equals that model's number, saves the data and recomputes the
 * statistics.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class DeleteBatteryDialogListener implements DialogInterface.OnClickListener {
	private ModelMenuDialogListener entry;
	
	DeleteBatteryDialogListener(final ModelMenuDialogListener entry) {
		this.entry = entry;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		/// Alle Akkuaktionen im Log auf dieses Model löschen 
		DataStore.instance.models.remove(entry.activity.selectedModel);
		// The loop walks backward, so removing index c never shifts the entries still to be
		// checked.
		for (int c=DataStore.instance.actions.size()-1; c>=0; c--) {
			if (DataStore.instance.actions.get(c).modelId==entry.activity.selectedModel.number) DataStore.instance.actions.remove(c);						
		}
		DataStore.instance.saveDataInteractive(ModellActivity.instance);
		DataStore.instance.updateStatistics();
	}
}
