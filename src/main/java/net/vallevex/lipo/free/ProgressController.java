package net.vallevex.lipo.free;

import android.widget.SeekBar;

/**
 * This class slowly moves the slider to better places, so the user has room to move up and down
 * without skipping values
 * 
 *
 */
public final class ProgressController {

  private VorgangActivity activity;

  private int lastProgress;
  private int offset;
  private int step;
  private int value;
  private int divisor;
  private SeekBar seekBar;

  public ProgressController(VorgangActivity a, SeekBar seekbar, int value, int divisor) {
    activity = a;
    this.divisor = divisor;
    this.seekBar = seekbar;
    // lowResSlider cuts the slider range to a third. step is a tenth of the range.
    if (ValleVexActivity.instance.lowResSlider) {
      seekbar.setMax(seekbar.getMax() / 3);
    }
    step = seekbar.getMax() / 10;
    // Example: value 4500, divisor 10 and max 100 give step 10. Then 450 / 10 = 45, minus 50 is
    // below 0, so the offset starts at 0.
    offset = value / divisor;
    offset /= step; // put in an fitting equal frame
    offset -= 5 * step; // move to the middle part
    if (offset < 0) {
      offset = 0;
    }
    this.value = value;
  }

  /**
   * Get the value correctly without/with offset
   */
  public final int computeValue(int progress) {

    // Moving down below 20% lowers the offset by 2, and below 10% by 4 in total. Moving up above
    // 80% or 90% raises it the same way. Only the downward change is clamped at 0.
    if (progress < 2 * step && lastProgress > progress) {
      offset -= 2;
    }
    if (progress < step && lastProgress > progress) {
      offset -= 2;
    }
    if (offset < 0)
      offset = 0;
    if (progress > 8 * step && progress > lastProgress) {
      offset += 2;
    }
    if (progress > 9 * step && progress > lastProgress) {
      offset += 2;
    }

    lastProgress = progress;

    // For example, offset 40, progress 50 and divisor 10 give 900.
    value = (offset + progress) * divisor;

    return value;
  }

  public final void syncProgress() {

    // correct slider to good position
    int p = value / divisor - offset;
    if (p < 3 * step) {
      offset += (p - 3 * step); // keep the slider above the 30% mark
    }
    if (p > 7 * step) {
      offset += (p - 7 * step); // keep the slider below the 70% mark
    }
    if (offset < 0) {
      offset = 0;
    }

    lastProgress = value / divisor - offset;

    seekBar.setProgress(lastProgress);
  }
}
