/*
 * Shows the ri2 seek bar's value in the teActionRi2 field, converting each progress through the
 * activity's ri2Slider.
 */
package net.vallevex.lipo.free;

import android.widget.EditText;
import android.widget.SeekBar;

final class ActionRi2SeekListener implements SeekBar.OnSeekBarChangeListener {

  private VorgangActivity activity;

  ActionRi2SeekListener(VorgangActivity a) {
      activity = a;
    }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    ((EditText) activity.findViewById(R.id.teActionRi2)).setText(activity.ri2Slider.computeValue(progress)
        + "");
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {
    // void
  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
    // Recentres the thumb after a drag so the next drag has room both ways.
    activity.ri2Slider.syncProgress();
  }
}
