package net.vallevex.lipo.free;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * An OnClickListener called on the save button clicked. This check all fields in the form, and
 * store data in DB if everything was right.
 * 
 *
 */
final class SaveActionClickListener implements View.OnClickListener {

  private VorgangActivity activity;

  SaveActionClickListener(VorgangActivity a) {
    activity = a;
  }

  @SuppressWarnings("boxing")
  public final void onClick(View v) {
    // All three entries are filled in before the kind is known. The second and third are stored
    // only by the combined flight kinds further down.
    LogEntry thirdEntry = DataStore.instance.newAction(); // initialize
    LogEntry secondEntry = DataStore.instance.newAction(); // initialize
    LogEntry firstEntry = DataStore.instance.newAction(); // initialize

    // Editing reuses the given entry. It is not added to the store again and keeps its old
    // location.
    if (activity.pendingEvent != null) { // new entry or just edit the given one?
      firstEntry = activity.pendingEvent;
    } else { // new entry. set location data
      // The linked entries below get the same location.
      if (ValleVexActivity.instance.lastLocation != null) {
        firstEntry.latitude = ValleVexActivity.instance.lastLocation.getLatitude();
        firstEntry.longitude = ValleVexActivity.instance.lastLocation.getLongitude();
        firstEntry.accuracy = ValleVexActivity.instance.lastLocation.getAccuracy();
      }
      // The entry is added before the date is parsed; if the method returns early on an invalid
      // date it is taken out of the list again.
      DataStore.instance.actions.add(firstEntry);
    }

    // Date
    try {
      // create formatters
      DateFormat sdf = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern() + " "
          + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern());
      String dd = ((EditText) activity.findViewById(R.id.teActionDate)).getText().toString();
      dd += " "
          + ((EditText) activity.findViewById(R.id.teActionTime)).getText().toString();

      // Date and time fields are joined with one space and parsed with the locale's short date
      // and short time patterns joined the same way (the fields are filled in those formats).
      firstEntry.date = sdf.parse(dd); // parse

      // disable future dates
      if (firstEntry.date.getTime() > new Date().getTime()) {
        firstEntry.date = new Date();
      }
    } catch (Exception e) {
      Toast.makeText(activity, "Date invalid", Toast.LENGTH_SHORT).show();
      DateFormat sdf = DateFormat.getDateInstance(DateFormat.SHORT);

      ((EditText) activity.findViewById(R.id.teActionDate)).setText(sdf.format(firstEntry.date));

      sdf = DateFormat.getTimeInstance(DateFormat.SHORT);
      ((EditText) activity.findViewById(R.id.teActionTime)).setText(sdf.format(firstEntry.date));

      if (activity.pendingEvent == null) { // a new entry has no kind yet: drop it again
        DataStore.instance.actions.remove(firstEntry);
      }
      return;
    }
    if (ValleVexActivity.instance.lastLocation != null) {
      secondEntry.latitude = ValleVexActivity.instance.lastLocation.getLatitude();
      secondEntry.longitude = ValleVexActivity.instance.lastLocation.getLongitude();
      secondEntry.accuracy = ValleVexActivity.instance.lastLocation.getAccuracy();
      thirdEntry.latitude = ValleVexActivity.instance.lastLocation.getLatitude();
      thirdEntry.longitude = ValleVexActivity.instance.lastLocation.getLongitude();
      thirdEntry.accuracy = ValleVexActivity.instance.lastLocation.getAccuracy();
    }
    // Parsing "mm:ss" in GMT gives a pure duration with no local zone offset. For example, "12:30"
    // parses to 750000 ms and is stored as 750 seconds.
    SimpleDateFormat sd = new SimpleDateFormat("mm:ss");
    sd.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    // Data fields
    firstEntry.capacity = VorgangActivity.parseIntSafe(((EditText) activity.findViewById(R.id.teCapa))
        .getText().toString());
    firstEntry.chargeRate = VorgangActivity.parseIntSafe(((EditText) activity.findViewById(R.id.teLoadrate))
        .getText().toString());
    firstEntry.note = ((EditText) activity.findViewById(R.id.teActionRemark)).getText().toString();
    firstEntry.ri = VorgangActivity.parseIntSafe(((EditText) activity.findViewById(R.id.teActionRi))
        .getText().toString());
    String str = ((EditText) activity.findViewById(R.id.teFlighttime)).getText().toString();
    try {
      firstEntry.flightTime = sd.parse(str).getTime() / 1000L;
    } catch (ParseException e) {
      e.printStackTrace();
    }
    firstEntry.cost =
        VorgangActivity.parseDoubleSafe(((EditText) activity.findViewById(R.id.teActionCost)).getText().toString());
    Spinner actionModel = (Spinner) activity.findViewById(R.id.spActionAkku);
    // A hidden spinner stores 0, meaning none. The selected position indexes akkuIds, so that
    // list must stay in step with the spinner items.
    if (actionModel.getVisibility() == View.VISIBLE) {
      firstEntry.id = activity.akkuIds.get(actionModel.getSelectedItemPosition());
    } else {
      firstEntry.id = 0; // default 0: kein Akku
    }
    actionModel = (Spinner) activity.findViewById(R.id.spActionModel);
    if (actionModel.getVisibility() == View.VISIBLE) {
      firstEntry.modelId = activity.modelIds.get(actionModel.getSelectedItemPosition());
    } else {
      firstEntry.modelId = 0; // default 0: kein Modell
    }
    actionModel = (Spinner) activity.findViewById(R.id.spActionAkku2);
    if (actionModel.getVisibility() == View.VISIBLE) {
      firstEntry.linkedId = activity.akkuIds.get(actionModel.getSelectedItemPosition());
    } else {
      firstEntry.linkedId = 0; // default 0: kein Akku
    }
    Spinner dd = (Spinner) activity.findViewById(R.id.spAction);
    firstEntry.kind = activity.actionTypes.get(dd.getSelectedItemPosition());

    thirdEntry.capacity = VorgangActivity.parseIntSafe(((EditText) activity.findViewById(R.id.teCapa2))
        .getText().toString());
    thirdEntry.chargeRate = VorgangActivity.parseIntSafe(((EditText) activity.findViewById(R.id.teLoadrate2))
        .getText().toString());
    thirdEntry.ri = VorgangActivity.parseIntSafe(((EditText) activity.findViewById(R.id.teActionRi2))
        .getText().toString());

    // The second entry repeats the first one second later. The third belongs to the linked
    // battery, takes its own values from the "2" fields, and is two seconds later, so every entry
    // gets a distinct time.
    secondEntry.id = firstEntry.id;
    secondEntry.linkedId = firstEntry.linkedId;
    secondEntry.capacity = firstEntry.capacity;
    secondEntry.date = new Date(firstEntry.date.getTime() + 1000);
    secondEntry.chargeRate = firstEntry.chargeRate;
    secondEntry.modelId = firstEntry.modelId;
    secondEntry.note = firstEntry.note;
    secondEntry.ri = firstEntry.ri;
    secondEntry.cost = firstEntry.cost;
    secondEntry.flightTime = firstEntry.flightTime;
    thirdEntry.id = firstEntry.linkedId;
    thirdEntry.linkedId = 0;
    thirdEntry.date = new Date(firstEntry.date.getTime() + 2000);
    thirdEntry.modelId = firstEntry.modelId;
    thirdEntry.note = firstEntry.note;
    thirdEntry.cost = firstEntry.cost;
    thirdEntry.flightTime = firstEntry.flightTime;

    // handle batteries in parallel

    if (activity.pendingEvent == null) {
      // Only new Load, Store or Discharge entries are fanned out to the parallel batteries.
      if (firstEntry.kind == ActionType.Load
          || firstEntry.kind == ActionType.Store
          || firstEntry.kind == ActionType.Discharge) { // store only one per battery -> fan out
                                                        // parallel battery actions

        LinearLayout ll = (LinearLayout) activity.findViewById(R.id.llParalellakkus);

        ArrayList<Integer> ps = new ArrayList<Integer>();

        boolean mainSet = false;

        // This collects the distinct positive battery ids from the parallel spinners. Zero means
        // no battery.
        for (int i = 0; i < ll.getChildCount(); i++) {
          Spinner sp = (Spinner) ll.getChildAt(i);

          int akkus = activity.akkuIds.get(sp.getSelectedItemPosition());

          if (akkus > 0) {
            mainSet |= akkus == firstEntry.id;

            boolean found = false;
            for (Integer akkuid : ps) {
              if (akkuid.equals(akkus)) {
                found = true;
                break;
              }
            }

            if (!found) {
              ps.add(akkus);
            }
          }
        }

        // If the main battery is also picked as a parallel, the list is dropped and the values are
        // split over two. For example, 4000 becomes 2000 and ri doubles.
        if (mainSet) {
          ps.clear();
          firstEntry.capacity /= 2;
          firstEntry.ri *= 2;
          firstEntry.chargeRate /= 2;
        }

        // With n parallels the values are split over n + 1 batteries. For example, 4500 with two
        // parallels gives 1500 each, and ri is multiplied by 3.
        if (ps.size() > 0) { // only if there are any parallels
          firstEntry.capacity /= ps.size() + 1;
          firstEntry.ri *= ps.size() + 1;
          firstEntry.chargeRate /= ps.size() + 1;

          // Each copy gets the kind, battery, split values, date, flight time and number. Note,
          // model and cost stay on the first entry only.
          for (Integer akkus : ps) {
            LogEntry action = DataStore.instance.newAction();

            action.kind = firstEntry.kind;
            action.id = akkus;

            action.capacity = firstEntry.capacity;
            action.date =
                new Date(firstEntry.date.getTime() + 0);
            action.chargeRate = firstEntry.chargeRate;
            action.ri = firstEntry.ri;
            action.flightTime = firstEntry.flightTime;
            action.number = firstEntry.number;

            DataStore.instance.actions.add(action);
          }
        }
      }
    }

    // handle flight actions
    if (firstEntry.kind == ActionType.FlightLoad
        || firstEntry.kind == ActionType.FlightStore) {
      // The flight keeps the original time and the charge entries follow at +1 s and +2 s. The
      // linked battery gets its own charge entry only if its id is above 0.
      if (firstEntry.kind == ActionType.FlightStore) {
        secondEntry.kind = ActionType.Store;
      } else {
        secondEntry.kind = ActionType.Load;
      }
      thirdEntry.kind = secondEntry.kind;
      firstEntry.kind = ActionType.Flight;
      secondEntry.linkedId = 0;
      DataStore.instance.actions.add(secondEntry);
      if (thirdEntry.id > 0) {
        DataStore.instance.actions.add(thirdEntry);
      }
    }
    // Times are shifted so the charges come first (t and t+1 s) and the flight comes after them
    // (t+2 s).
    if (firstEntry.kind == ActionType.LoadFlight) {
      firstEntry.kind = ActionType.Flight;
      secondEntry.kind = ActionType.Load;
      thirdEntry.kind = ActionType.Load;
      secondEntry.date = new Date(firstEntry.date.getTime() + 0);
      thirdEntry.date = new Date(firstEntry.date.getTime() + 1000); // increase time to store all
                                                                    // actions
      firstEntry.date = new Date(firstEntry.date.getTime() + 2000); // increase time to store all
                                                                    // actions
      secondEntry.linkedId = 0;
      DataStore.instance.actions.add(secondEntry);
      if (thirdEntry.id > 0) {
        DataStore.instance.actions.add(thirdEntry);
      }
    }

    // The keyboard is hidden before the tab switch.
    activity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // Saving happens only after all entries for this click have been added.
    DataStore.instance.saveDataInteractive(VorgangActivity.getInstance());

    VorgangActivity.clearPendingEvent(activity); // reset fields
    activity.showEventList();

    ValleVexActivity.tabHost.setCurrentTab(activity.savedTab); // switch to recent actions
  }
}
