package net.vallevex.lipo.free;

import android.view.View;

import java.util.Iterator;

final class AkkusSelectionClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusSelectionClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Toggles the tapped bar's name in foldedGroups and redraws the list. It then rebuilds
	 * the foldedGroups setting from the whole selection.
	 */
	public final void onClick(View view) {
		// The view must be an AkkusBarView, or the cast throws ClassCastException.
		AkkusBarView akkubarview = (AkkusBarView)view;
		CharSequence charsequence = akkubarview.getText();
		if (akkubarview.showBars) {
			akkubarview.showBars = false;
			// Only the first entry equal to the bar text is removed.
			for (int i = 0; i < activity.foldedGroups.size(); i++) {
				if (!charsequence.equals(activity.foldedGroups.get(i))) {
					continue;
				}
				activity.foldedGroups.remove(i);
				break;
			}

		}
		else {
			akkubarview.showBars = true;
			activity.foldedGroups.add(akkubarview.getText());
		}
		activity.showAkkuList();
		// Cleared before the rebuild, so an empty selection leaves "".
		ValleVexActivity.instance.foldedGroups = "";
		// store the selection as a ';'-separated list
		for (Iterator iterator = activity.foldedGroups.iterator(); iterator.hasNext();) {
			CharSequence charsequence1 = (CharSequence)iterator.next();
			ValleVexActivity.instance.foldedGroups += charsequence1;
			// No separator follows the last name, e.g. A, B, C give "A;B;C".
			if (iterator.hasNext()) {
				ValleVexActivity.instance.foldedGroups += ";";
			}
		}
	}

}
