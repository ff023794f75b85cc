package net.vallevex.lipo.free;

import android.view.View;

/**
 * Called if the user clicks on the +20 minutes button
 * 
 *
 */
final class TimeStepClickListener implements View.OnClickListener {

  private VorgangActivity activity;

  TimeStepClickListener(VorgangActivity a) {
    activity = a;
  }

  /**
   * This is the +20 minutes step: the offset grows by 20 and the shown time is refreshed.
   */
  public final void onClick(View v) {
    activity.timeOffset += 20;

    activity.refreshTime(true);
  }
}
