/*
 * Mirrors a seek bar into teCapa. Each progress change writes capa1Slider's value for that
 * position as text, and releasing the thumb calls syncProgress on the slider.
 */
package net.vallevex.lipo.free;

import android.widget.EditText;
import android.widget.SeekBar;

final class VorgangCapaSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    
    private VorgangActivity activity;
	
	VorgangCapaSeekListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The fromUser flag is ignored, so changes made in code also rewrite the field.
	 */
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		((EditText)activity.findViewById(R.id.teCapa)).setText((new StringBuilder(String.valueOf(activity.capa1Slider.computeValue(i)))).toString());
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		activity.capa1Slider.syncProgress();
	}

}
