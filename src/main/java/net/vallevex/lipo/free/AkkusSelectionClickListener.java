package net.vallevex.lipo.free;

import android.view.View;

import java.util.Iterator;

final class AkkusSelectionClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusSelectionClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Toggles the tapped bar's name in sortFields and redraws the list. It then rebuilds
	 * extraText from the whole selection.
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
		ValleVexActivity rcscoutactivity = ValleVexActivity.instance;
		// Cleared before the rebuild, so an empty selection leaves "".
		rcscoutactivity.foldedGroups = "";
		// store the selection as a ';'-separated list
		for (Iterator iterator = activity.foldedGroups.iterator(); iterator.hasNext();) {
			CharSequence charsequence1 = (CharSequence)iterator.next();
			ValleVexActivity rcscoutactivity1 = ValleVexActivity.instance;
			String s = rcscoutactivity1.foldedGroups;
			rcscoutactivity1.foldedGroups = (new StringBuilder(String.valueOf(s))).append(charsequence1).toString();
			// No separator follows the last name, e.g. A, B, C give "A;B;C".
			if (iterator.hasNext()) {
				ValleVexActivity rcscoutactivity2 = ValleVexActivity.instance;
				String s2 = rcscoutactivity2.foldedGroups;
				rcscoutactivity2.foldedGroups = (new StringBuilder(String.valueOf(s2))).append(";").toString();
			}
		}
	}

}
