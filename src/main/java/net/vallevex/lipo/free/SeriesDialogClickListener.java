package net.vallevex.lipo.free;

import android.app.AlertDialog;
import android.view.View;

/**
 * The onClick listener for the series dialog box. Builds and fills the choiceItems
 * 
 *
 */
final class SeriesDialogClickListener implements View.OnClickListener {
  private StatActivity activity;

  SeriesDialogClickListener(StatActivity a) {
    activity = a;
  }

  /**
   * The names are copied into the array the dialog needs. seriesVisible gives the checked state
   * per item and must be as long as seriesLabels. OK is handled by StatResetDialogListener.
   */
  public final void onClick(View view) {
    CharSequence[] ar = new CharSequence[activity.seriesLabels.size()];
    for (int i = 0; i < activity.seriesLabels.size(); i++) {
      ar[i] = activity.seriesLabels.get(i);
    }
    new AlertDialog.Builder(view.getContext())
        .setTitle(activity.getResources().getString(R.string.series))
            .setMultiChoiceItems(ar, activity.seriesVisible,
            new StatActivityMultiChoiceListener(activity))
        .setPositiveButton("OK", new StatResetDialogListener(activity))
        .create().show();
  }
}
