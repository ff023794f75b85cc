/*
 * A dialog click listener that keeps a ModellActivity reference but does nothing for any click.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;

final class ModellActivityDialogListener implements DialogInterface.OnClickListener {
	private ModellActivity  activity;
	
	ModellActivityDialogListener(final ModellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	} 
}
