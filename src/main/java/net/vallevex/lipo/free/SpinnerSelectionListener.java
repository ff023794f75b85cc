package net.vallevex.lipo.free;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

  private VorgangActivity activity;

  SpinnerSelectionListener(VorgangActivity a) {
      activity = a;
    }

  /** Called when an item was selected in the spinner */
  public final void onItemSelected(AdapterView<?> spin, View view, int index, long id) {
    // Any selection, including the first one the framework reports on layout, triggers
    // updateActionVisibility.
    VorgangActivity.updateActionVisibility(activity);
  }

  public final void onNothingSelected(AdapterView<?> adapterView) {
    // void
  }
}
