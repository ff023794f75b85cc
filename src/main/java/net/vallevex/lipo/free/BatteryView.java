/*
 * Draws a log entry as a tile: an icon chosen by the entry's kind, scaled to fit the view, with
 * the entry's battery numbers written over it in white. Flight entries use their model's image
 * when the model is found, draw at full size and carry no numbers. Without showLogo no icon is
 * loaded, and the view draws as a plain TextView.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * This is representing the battery with the number and icon
 * 
 *
 */
public final class BatteryView extends TextView {

  private VorgangActivity activity;

  /** the icon representing the model or battery */
  private Drawable icon;

  /** the associated entity */
  public LogEntry entry;

  /**
   * Constructor
   * 
   * @param e
   * @param context
   * @param showLogo
   */
  public BatteryView(VorgangActivity a, Context context, LogEntry e, boolean showLogo) {
    super(context);
    activity = a;
    entry = e;

    if (showLogo) {
      Resources resources = getResources();
      if (entry.kind == ActionType.Service) {
        icon = resources.getDrawable(R.drawable.action_service);
      } else if (entry.kind == ActionType.Load) {
        icon = resources.getDrawable(R.drawable.akku_full);
      } else if (entry.kind == ActionType.Store) {
        icon = resources.getDrawable(R.drawable.akku_store);
      } else if (entry.kind == ActionType.Flight) {
        // Looks the model up in the shared DataStore; a missing model falls back to the generic
        // flight icon.
        ModelEntity m = DataStore.instance.findModel(e.modelId);
        if (m != null) {
          icon = m.getImage();
        } else {
          icon = resources.getDrawable(R.drawable.akku_flight);
        }
      } else {
        icon = resources.getDrawable(R.drawable.akku_empty);
      }

      icon.setBounds(0, 0, 50, 50);
    }
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    if (icon != null) {
      float height = getHeight();
      if (getWidth() < height) {
        height = getWidth();
      }
      // Non-flight icons are shrunk to two thirds of the view's smaller side.
      if (entry.kind != ActionType.Flight) {
        height = height * 2f / 3f;
      }

      // proportional scaling
      int iconHeight = icon.getIntrinsicHeight();
      int iconWidth = icon.getIntrinsicWidth();

      int maxDimension = (iconHeight > iconWidth) ? iconHeight : iconWidth;
      // Scales the icon's longer side to height: a 100x50 icon with height 40 gets bounds of
      // 40x20.
      float scaleFactor = height / maxDimension;

      ICONSCALE: {
        icon.setBounds(0, 0, (int) (iconWidth * scaleFactor),
            (int) (iconHeight * scaleFactor));
      }
      icon.draw(canvas);

      TextPaint paint = new TextPaint(getPaint());
      paint.setColor(Color.WHITE);
      paint.setTextAlign(android.graphics.Paint.Align.CENTER);

      // draw the battery numbers
      String cc = "";
      // The numbers read "id,linkedId". A zero id gives ",7", and two zero ids leave the text
      // empty.
      if (entry.id > 0) {
        cc = "" + entry.id;
      }
      if (entry.linkedId > 0) {
        cc += "," + entry.linkedId;
      }

      if (entry.kind != ActionType.Flight) {
        // The text is centred horizontally at half the scaled height, with its baseline at three
        // quarters of it.
        canvas.drawText("" + cc, height / 2, (float) (1.5 * height / 2), paint);
      }
    } else {
      super.onDraw(canvas);
    }
  }
}
