/*
 * Shows the ri seek bar's value in the teActionRi field, converting each progress through the
 * activity's ri1Slider.
 */
package net.vallevex.lipo.free;

import android.widget.EditText;
import android.widget.SeekBar;

final class ActionRiSeekListener implements SeekBar.OnSeekBarChangeListener {

  private VorgangActivity activity;

  ActionRiSeekListener(VorgangActivity a) {
      activity = a;
    }

  /**
   * computeValue shifts an offset near the bar's ends, so the shown value can go past the bar's
   * maximum.
   */
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    ((EditText) activity.findViewById(R.id.teActionRi)).setText(activity.ri1Slider.computeValue(progress) + "");
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {
    // void
  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
    activity.ri1Slider.syncProgress();
  }
}
