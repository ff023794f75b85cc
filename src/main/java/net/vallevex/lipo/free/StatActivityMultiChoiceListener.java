/*
 * Receives checkbox toggles from a multi-choice dialog for StatActivity and ignores them. Checking
 * or unchecking an item changes nothing here.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

public final class StatActivityMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private StatActivity activity;
	
	public StatActivityMultiChoiceListener(final StatActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		
	}

}
