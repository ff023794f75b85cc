/*
 * Shows the capacity seek bar's value in the teCapa2 field, passing each progress to the
 * activity's capa2Slider.
 */
package net.vallevex.lipo.free;

import android.widget.EditText;
import android.widget.SeekBar;

final class CapacitySeekListener implements SeekBar.OnSeekBarChangeListener {

  private VorgangActivity activity;

  CapacitySeekListener(VorgangActivity a) {
      activity = a;
    }

  /**
   * Also runs when syncProgress moves the thumb, because fromUser is not checked.
   */
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean frombyUser) {
    ((EditText) activity.findViewById(R.id.teCapa2)).setText(activity.capa2Slider
        .computeValue(progress) + "");
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {
    // void
  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
    activity.capa2Slider.syncProgress();
  }
}
