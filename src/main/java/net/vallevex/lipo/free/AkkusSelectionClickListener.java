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
			for (int i = 0; i < activity.sortFields.size(); i++) {
				if (!charsequence.equals(activity.sortFields.get(i))) {
					continue;
				}
				activity.sortFields.remove(i);
				break;
			}

		}
		else {
			akkubarview.showBars = true;
			activity.sortFields.add(akkubarview.getText());
		}
		activity.showAkkuList();
		ValleVexActivity rcscoutactivity = ValleVexActivity.instance;
		// Cleared before the rebuild, so an empty selection leaves "".
		rcscoutactivity.extraText = "";
		// store the selection as a ';'-separated list
		for (Iterator iterator = activity.sortFields.iterator(); iterator.hasNext();) {
			CharSequence charsequence1 = (CharSequence)iterator.next();
			ValleVexActivity rcscoutactivity1 = ValleVexActivity.instance;
			String s = rcscoutactivity1.extraText;
			rcscoutactivity1.extraText = (new StringBuilder(String.valueOf(s))).append(charsequence1).toString();
			// No separator follows the last name, e.g. A, B, C give "A;B;C".
			if (iterator.hasNext()) {
				ValleVexActivity rcscoutactivity2 = ValleVexActivity.instance;
				String s2 = rcscoutactivity2.extraText;
				rcscoutactivity2.extraText = (new StringBuilder(String.valueOf(s2))).append(";").toString();
			}
		}
	}

}
