package net.vallevex.lipo.free;

import com.androidplot.Plot;

import java.util.TimerTask;

/**
 * Timer task responsible for smooth transition
 * 
 *
 */
final class PlotAnimationTask extends java.util.TimerTask {

  private StatActivity activity;

  PlotAnimationTask(StatActivity a) {
      activity = a;
    }

  @Override
  public final void run() {
    while (Math.abs(activity.offset) > 1 || Math.abs(activity.scale - 1) < 1.01) {
      // The offset loses 20% per frame, for example 100, 80, 64.
      activity.offset *= 0.8;
      activity.applyOffset(activity.offset); // slowly decrease offset

      // The scale closes 20% of its gap to 1 per frame, for example 2.0, 1.8, 1.64.
      activity.scale += 0.2 * (1f - activity.scale);
      activity.applyScale(activity.scale); // slowly move to 1.0 value factor

      activity.updatePlot();
      try {
        Plot pl = activity.plot;
        // A redraw is posted and the loop then waits on the plot's monitor. It continues only
        // after something notifies on that plot object.
        synchronized (pl) {
          pl.postInvalidate();
          pl.wait();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
