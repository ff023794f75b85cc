/*
 * Copies the editor form into a record and persists it. With no selectedAkku it creates a record,
 * gives it an id that is not yet in the list and adds it to the store. Otherwise it overwrites the
 * selected record. It then saves the store and returns to the list.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class AkkusSaveClickListener implements View.OnClickListener {

	private AkkusActivity activity;
	
	AkkusSaveClickListener(AkkusActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View arg0) {
		Flight akku = null;
		akku = DataStore.instance.newAkku();
		if (activity.selectedAkku == null) {
			// A new record takes its id from teId, parsed by parseIntOrZero.
			akku.sequence = AkkusActivity.parseIntOrZero((((EditText)activity.findViewById(R.id.teId))).getText().toString());
			// an id that is already taken falls back to the next free one
			for (Flight existing : (List<Flight>) DataStore.instance.akkus) {
				// The loop stops at the first clash, and the replacement newAkkuNumber is not
				// itself checked against the list.
				if (existing.sequence == akku.sequence) {
					akku.sequence = activity.newAkkuNumber;
					break;
				}
			}
			// Every default set here is overwritten further down from the form fields. They only
			// hold until then.
			akku.note = "";
			akku.dischargeRate = 30;
			akku.chargeRate = 2;
			akku.category = 6;
			akku.group = 5000;
			// The record joins the list before the form is read, so the assignments below change
			// the stored object.
			DataStore.instance.akkus.add(akku);
		}
		else {
			akku = activity.selectedAkku;
		}
		akku.active = ((CheckBox)activity.findViewById(R.id.cbActive)).isChecked();
		// Only year, month and day come from the picker, so createdAt keeps the time of day at
		// which Save was pressed.
		DatePicker picker = (DatePicker)activity.findViewById(R.id.dpBuy);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, picker.getYear());
		calendar.set(Calendar.MONTH, picker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
		Date date = calendar.getTime();
		akku.createdAt = date;
		akku.group = AkkusActivity.parseIntOrZero(((EditText)activity.findViewById(R.id.teCapa)).getText().toString());
		akku.category = AkkusActivity.parseIntOrZero(((EditText)activity.findViewById(R.id.teCells)).getText().toString());
		akku.dischargeRate = AkkusActivity.parseIntOrZero(((EditText)activity.findViewById(R.id.teDiscrate)).getText().toString());
		akku.chargeRate = AkkusActivity.parseIntOrZero(((EditText)activity.findViewById(R.id.teLoadrate)).getText().toString());
		akku.note = ((EditText)activity.findViewById(R.id.teName)).getText().toString();
		akku.startCycles = AkkusActivity.parseIntOrZero(((EditText)activity.findViewById(R.id.teStartcycles)).getText().toString());
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The save goes through AkkusActivity.instance rather than this listener's own activity
		// field.
		DataStore.instance.saveDataInteractive(AkkusActivity.instance);
		activity.showAkkuList();
	}

}
