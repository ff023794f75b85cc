/*
 * Reloads the statistics whenever the stats spinner reports a selection, including the selection
 * reported when it is first laid out.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.AdapterView;

/**
 * Select different stat displayed
 * 
 *
 */
final class StatSpinnerListener implements AdapterView.OnItemSelectedListener {

  private StatActivity activity;

  StatSpinnerListener(StatActivity a) {
      activity = a;
    }

  public final void onItemSelected(AdapterView<?> spin, View v, int position, long rowId) {
    activity.refreshData();
  }

  public final void onNothingSelected(AdapterView<?> somen) {
    // void
  }
}
