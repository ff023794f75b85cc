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
	 * Appends another spinner to llParalellakkus. It lists akkuLabels and starts on the last index
	 * of akkuIds.
	 */
	public final void onClick(View view) {
		Spinner spinner = null;
		spinner = new Spinner(VorgangActivity.instance);
		LinearLayout linearlayout = (LinearLayout)VorgangActivity.instance.findViewById(R.id.llParalellakkus);
		linearlayout.addView(spinner);
		ArrayAdapter arrayadapter = new ArrayAdapter(spinner.getContext(), android.R.layout.simple_spinner_item, activity.akkuLabels);
		spinner.setAdapter(arrayadapter);
		// With 5 entries in akkuIds the new spinner starts at index 4.
		spinner.setSelection(activity.akkuIds.size() - 1);
	}

}
