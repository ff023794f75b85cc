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
    while (Math.abs(activity.dragX) > 1 || Math.abs(activity.zoomScale - 1) > 0.01) {
      // The offset loses 20% per frame, for example 100, 80, 64.
      activity.dragX *= 0.8;
      activity.panView(activity.dragX); // slowly decrease offset

      // The scale closes 20% of its gap to 1 per frame, for example 2.0, 1.8, 1.64.
      activity.zoomScale += 0.2 * (1f - activity.zoomScale);
      StatActivity.applyZoom(activity, activity.zoomScale); // slowly move to 1.0 value factor

      activity.clampView();
      try {
        Plot pl = activity.plot;
        // A redraw is posted and the loop then waits on the plot's monitor for the next frame
        // (AndroidPlot 0.6.1 notifies nobody there after drawing, so the wait is timed).
        synchronized (pl) {
          pl.postInvalidate();
          pl.wait(25);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
