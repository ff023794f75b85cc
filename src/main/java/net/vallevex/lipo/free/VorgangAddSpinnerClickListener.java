package net.vallevex.lipo.free;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

final class VorgangAddSpinnerClickListener implements android.view.View.OnClickListener {

	private VorgangActivity activity;
	
	VorgangAddSpinnerClickListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Appends another spinner to llParalellakkus. It lists akkuNames and starts on the last index
	 * of akkuList.
	 */
	public final void onClick(View view) {
		Spinner spinner = null;
		spinner = new Spinner(VorgangActivity.instance);
		LinearLayout linearlayout = (LinearLayout)VorgangActivity.instance.findViewById(R.id.llParalellakkus);
		linearlayout.addView(spinner);
		ArrayAdapter arrayadapter = new ArrayAdapter(spinner.getContext(), android.R.layout.simple_spinner_item, activity.akkuNames);
		spinner.setAdapter(arrayadapter);
		// With 5 entries in akkuList the new spinner starts at index 4.
		spinner.setSelection(activity.akkuList.size() - 1);
	}

}
