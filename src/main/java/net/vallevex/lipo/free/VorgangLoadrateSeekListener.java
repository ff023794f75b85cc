/*
 * Mirrors a seek bar into teLoadrate. Each progress change writes loadRate1Slider's value for that
 * position as text, and releasing the thumb calls syncProgress.
 */
package net.vallevex.lipo.free;

import android.widget.EditText;
import android.widget.SeekBar;

final class VorgangLoadrateSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	private VorgangActivity activity;
	
	VorgangLoadrateSeekListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The fromUser flag is ignored, so changes made in code also rewrite the field.
	 */
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		((EditText)activity.findViewById(R.id.teLoadrate)).setText((new StringBuilder(String.valueOf(activity.loadRate1Slider.computeValue(i)))).toString());
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		activity.loadRate1Slider.syncProgress();
	}

}
