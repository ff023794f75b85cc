/*
 * Deletes the battery selected in the battery screen and repairs the action log around it, then
 * saves and recounts statistics.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ModelDeleteConfirmListener implements DialogInterface.OnClickListener {
	private AkkusMenuDialogListener holder;

	ModelDeleteConfirmListener(AkkusMenuDialogListener holder) {
		this.holder = holder;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// The action list is walked from the end, so removing an entry never shifts an index that
		// is still to be visited.
		DataStore.instance.akkus.remove(holder.activity.selectedAkku);
		
		// Einträge des Akkus entfernen bzw. auf den verknüpften Akku umhängen
		for (int i=DataStore.instance.actions.size()-1; i>=0; i--) {
			// An action owned by the deleted battery moves to its linked battery when there is
			// one. For example, id 7 with linkedId 9 becomes id 9 with linkedId 0 when battery 7
			// is deleted. An action without a link is removed.
			if (DataStore.instance.actions.get(i).id == holder.activity.selectedAkku.sequence) {
				if (DataStore.instance.actions.get(i).linkedId > 0) {
					DataStore.instance.actions.get(i).id = DataStore.instance.actions.get(i).linkedId;
					DataStore.instance.actions.get(i).linkedId = 0;
				}
				else {
					DataStore.instance.actions.remove(i);
				}
			}
			else if (DataStore.instance.actions.get(i).linkedId == holder.activity.selectedAkku.sequence) {
				// Actions that only link to the deleted battery keep their own id and lose the
				// link.
				DataStore.instance.actions.get(i).linkedId = 0;
			}
		}
		
		// Statistics are recomputed after the save, from the repaired list.
		DataStore.instance.saveDataInteractive(AkkusActivity.instance);   
		DataStore.instance.updateStatistics();
	}
}
