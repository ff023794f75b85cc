package net.vallevex.lipo.free;

import android.content.DialogInterface;

/**
 * This is a no op, just to display dialogs
 * 
 *
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {

  private ValleVexActivity activity;

  NoOpDialogListener(ValleVexActivity a) {
      activity = a;
    }

  /**
   * Does nothing, so pressing the button just closes the dialog.
   */
  public final void onClick(DialogInterface dlg, int res) {
    // void
  }
}
