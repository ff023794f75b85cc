/*
 * Stores a ValleVexActivity reference but ignores every dialog button.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ValleVexNoOpDialogListener implements DialogInterface.OnClickListener {
	private ValleVexActivity activity;

	ValleVexNoOpDialogListener(final ValleVexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
