/*
 * Shows a seek bar position as a minutes:seconds time in teFlighttime. Releasing the thumb calls
 * syncProgress on flightTimeSlider.
 */
package net.vallevex.lipo.free;

import android.widget.EditText;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

final class VorgangFlightTimeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	private VorgangActivity activity;
	
	VorgangFlightTimeSeekListener(VorgangActivity activity) {
		this.activity = activity;
	}
	
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// The mm:ss pattern drops whole hours, so 3725 seconds shows as 02:05.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("mm:ss");
		// GMT keeps the epoch-based value free of the local zone offset, so 0 seconds shows 00:00.
		simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		Calendar calendar = Calendar.getInstance();
		// the scale yields seconds
		calendar.setTimeInMillis(activity.flightTimeSlider.computeValue(i) * 1000);
		((EditText)activity.findViewById(R.id.teFlighttime)).setText(simpledateformat.format(calendar.getTime()));
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		activity.flightTimeSlider.syncProgress();
	}

}
