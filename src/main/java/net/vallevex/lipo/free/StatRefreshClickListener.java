package net.vallevex.lipo.free;

import android.view.View;

/**
 * The listener if the user wants to refresh
 * 
 *
 */
final class StatRefreshClickListener implements View.OnClickListener {

  private StatActivity activity;

  StatRefreshClickListener(StatActivity a) {
    activity = a;
  }

  /**
   * The save button (btStatSave) delegates entirely to the activity.
   */
  public final void onClick(View v) {
    StatActivity.saveChart(activity);
  }
}
