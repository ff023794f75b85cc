package net.vallevex.lipo.free;

import android.view.View;

/**
 * Called if the user clicks on the next-page button of the event list
 * 
 *
 */
final class TimeStepClickListener implements View.OnClickListener {

  private VorgangActivity activity;

  TimeStepClickListener(VorgangActivity a) {
    activity = a;
  }

  /**
   * This is the next-page step: the page offset grows by 20 and the shown list is refreshed.
   */
  public final void onClick(View v) {
    activity.pageOffset += 20;

    activity.refreshEventList(true);
  }
}
