/*
 * With fullImage, the constructor picks an icon from the active flag and mode, and onDraw scales
 * it to a square with the sequence number on top; otherwise onDraw may add a charge bar beneath
 * the regular TextView text.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Shows one Flight either as a square icon with its sequence number, or as text with an optional
 * charge bar.
 */
public final class AkkuView extends TextView {
	private AkkusActivity activity;
	public Flight akku;
	private Drawable icon;
	
	public AkkuView(AkkusActivity activity, Context context, Flight akku, boolean fullImage) {
		super(context);
		this.activity = activity;
		this.akku = akku;
		if (fullImage) {
			Resources r = getResources();
			// Inactive wins over mode; any mode besides Load and Store gets the empty icon.
			if (!akku.active) {
				icon = r.getDrawable(R.drawable.akku_inactive);
			} else if (this.akku.mode == ActionType.Load) {
				icon = r.getDrawable(R.drawable.akku_full);
			} else if (this.akku.mode == ActionType.Store) {
				icon = r.getDrawable(R.drawable.akku_store);
			} else {
				icon = r.getDrawable(R.drawable.akku_empty);
			}
			icon.setBounds(0, 0, 50, 50);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (icon != null) {
			// Square side is the smaller dimension, e.g. 80 by 120 gives 80.
			int w = this.getHeight();
			if (this.getWidth() < w) w = this.getWidth();
			icon.setBounds(0, 0, w, w);
			icon.draw(canvas);

			TextPaint tp = new TextPaint(getPaint());
			tp.setColor(Color.WHITE);
			tp.setTextAlign(Paint.Align.CENTER);
			// Baseline sits at three quarters of the side, e.g. 60 for side 80.
			float b = (float)(1.5 * w / 2.0);
			canvas.drawText("" + akku.sequence, (w/2), b, tp);
		} else {
			// Group above 10 also keeps the charge division below from dividing by zero.
			if (akku.group > 10 && akku.mode == ActionType.Load) {
				int h = this.getHeight();
				float w;
				Rect rc = canvas.getClipBounds();
				if (rc.width() > 100) {
					w = rc.width() * 0.9F;
				} else {
					w = canvas.getWidth() * 0.9F;
				}

				int[] colors = new int[] { Color.argb(255, 0, 127, 0), Color.argb(255, 0, 127, 0), Color.RED};
				// Solid green to 60 percent of the width, blending to red at the end.
				float[] positions = new float[] { 0F, 0.6f, 1f };
				Paint p = new Paint(); 
				p.setColor(Color.DKGRAY);
				p.setStyle(Paint.Style.STROKE);
				canvas.drawRect(3, 3, 3 + (int)w, h-4, p);
				
				p = new Paint();
				p.setShader(new LinearGradient(0, 0, w, 0, colors, positions, Shader.TileMode.MIRROR));
				// Fill starts one pixel inside the outline and, at full charge, ends one pixel
				// inside its right edge.
				float ww = w - 2;
				// Capped at full, e.g. charge 30 over group 20 fills the whole bar.
				float t = (float)akku.charge / (float)akku.group;
				if (t > 1.0) t = 1;
				canvas.drawRect(4, 4, 4 + (int)(ww * t), h-4, p);
			}
			super.onDraw(canvas);
		}
	}
}
