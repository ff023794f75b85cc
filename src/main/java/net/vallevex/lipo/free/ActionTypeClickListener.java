package net.vallevex.lipo.free;

import android.view.View;

/**
 * An onClick listener for the "charge" buttons that indicate the next action (e.g. +4500mAh). Each
 * click toggles between possible actions.
 * 
 *
 */
final class ActionTypeClickListener implements View.OnClickListener {

  private VorgangActivity activity;

  ActionTypeClickListener(VorgangActivity a) {
    activity = a;
  }

  /**
   * Each click clears the state and then picks the next action from the selection. No selection
   * gives discharge. A Flight in Load mode gives a flight, any other Flight gives load. A model
   * gives a flight for its number.
   */
  public final void onClick(View v) {

    VorgangActivity.clearPendingEvent(activity);

    if (activity.selectedFilter == null) { // standard state? (-x)
      activity.openNewEvent(0, 0, ActionType.Discharge);
    } else if (activity.selectedFilter instanceof Flight) { // state load/unload()
      Flight p = (Flight) activity.selectedFilter;

      if (p.mode == ActionType.Load) {
        activity.openNewEvent(p.sequence, 0, ActionType.Flight);
      } else {
        activity.openNewEvent(p.sequence, 0, ActionType.Load);
      }

    } else if (activity.selectedFilter instanceof ModelEntity) { // state flight
                                                                                 // (A-B-C)
      ModelEntity p = (ModelEntity) activity.selectedFilter;
      activity.openNewEvent(0, p.number, ActionType.Flight);
    }
  }
}
