/*
 * Save button handler for the model editor. It either creates a new model with a free number or
 * updates the selected one, copies every form field into it, saves the data store and returns to
 * the model list. Unparsable numeric fields go through the parse-or-zero helpers.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

final class ModelSaveClickListener implements View.OnClickListener {
	private ModellActivity activity;
	
	ModelSaveClickListener(ModellActivity activity) {
		this.activity = activity;
	}
    
	public final void onClick(View v) {
		// This instance reaches the model list only in the new-model branch. Otherwise it is
		// replaced by the selection.
		ModelEntity m = DataStore.instance.newModel();
		
		if (this.activity.selectedModel == null) {
			// For a new model, the number comes from the id field. Text that does not parse
			// becomes 0.
			m.number=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.teId)).getText().toString());
			// bei bereits vergebener Nummer die nächste freie verwenden
			for (ModelEntity _m: (List<ModelEntity>) DataStore.instance.models) {
				// Example: typing 4 while model 4 exists assigns newModelNumber instead.
				if (_m.number == m.number) {
					// On a clash, newModelNumber is taken as is and is not checked against the list
					// again.
					m.number = this.activity.newModelNumber;
					break;
				}
			}
			DataStore.instance.models.add(m);
		}
		else {
			// An existing model is edited in place, so its number stays as it was.
			m = this.activity.selectedModel;
		}
		
		m.active=((CheckBox) this.activity.findViewById(R.id.cbActive)).isChecked();
		DatePicker _dp_=(DatePicker) this.activity.findViewById(R.id.dpBuy);
		Calendar _c = Calendar.getInstance();  
		// Only year, month and day come from the picker, and the time of day stays at now. The
		// picker's zero-based month fits Calendar directly.
		_c.set(_dp_.getYear(), _dp_.getMonth(), _dp_.getDayOfMonth());
		m.buyDate=_c.getTime();
		// Both flags can be false, which means the third radio option is chosen.
		m.twoBatteries=((RadioButton) this.activity.findViewById(R.id.modTwoBat)).isChecked();
		m.noBattery=((RadioButton) this.activity.findViewById(R.id.modNoBat)).isChecked();
		m.cost=ModellActivity.parseDoubleOrZero(((EditText) this.activity.findViewById(R.id.teCost)).getText().toString());
		
		m.model=((EditText) this.activity.findViewById(R.id.teName)).getText().toString();
		
		m.setup=((EditText) this.activity.findViewById(R.id.etModelSetup)).getText().toString();
		m.startCycles=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.teStartcycles)).getText().toString());
		
		m.kv=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.etModelKv)).getText().toString());
		m.cells=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.etModelCells)).getText().toString());
		m.cellVoltage=ModellActivity.parseDoubleOrZero(((EditText) this.activity.findViewById(R.id.etCellvoltage)).getText().toString());
		m.mainGear=ModellActivity.parseDoubleOrZero(((EditText) this.activity.findViewById(R.id.teMaingear)).getText().toString());
		m.pinion=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.tePinion)).getText().toString());
		m.maxRpm=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.teMaxRpm)).getText().toString());
		m.minRpm=ModellActivity.parseIntOrZero(((EditText) this.activity.findViewById(R.id.teMinRpm)).getText().toString());
		
		Spinner _sp_=  (Spinner) this.activity.findViewById(R.id.spPlaceType);
		try {
			// The spinner position indexes PlaceType in declaration order. With no selection the
			// position is out of range and throws, and the catch keeps the previous type.
			m.placeType = PlaceType.values()[_sp_.getSelectedItemPosition()];
		}
		catch (Exception e) {
		}
		
		// The image cache is dropped, because the number may have changed and it names the picture
		// file.
		m.clearImage();
		
		m.picturePosted = false;
		
		// The data is saved before the list is shown, so the list reflects the saved state.
		DataStore.instance.saveDataInteractive(this.activity.getApplicationContext());
		
		this.activity.showModelList();
	}
}
