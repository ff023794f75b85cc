/*
 * Custom text view that paints a row of coloured cell bars behind its own text. Callers set the
 * three public counts and showBars, and each redraw turns them into bars. A splitter drawable is
 * always drawn along the bottom edge, whether or not bars are shown.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class AkkusBarView extends TextView {
	private AkkusActivity activity;
	/**
	 * The three counts are drawn in order, green filled cells first, then orange warnings, then
	 * grey empties, all in one continuous row.
	 */
	public int filledCells;
	public int warningCells;
	public int emptyCells;
	public boolean showBars;
	private Drawable splitter;
	
	public AkkusBarView(AkkusActivity activity, Context arg0) {
		super(arg0);
		
		this.activity = activity;
		this.splitter = this.getResources().getDrawable(R.drawable.splitter);
	}
	
	protected final void onDraw(Canvas canvas) {
		// The splitter fills the bottom 2 pixels, from one eighth of the width to the right edge.
		this.splitter.setBounds(this.getWidth() / 8, this.getHeight() - 2, this.getWidth(), this.getHeight());
		this.splitter.draw(canvas);
		
		if (showBars) {
			int bot= this.getHeight() - 2; 
			// Each bar is 10 pixels wide and the step is 12, so bars sit 2 pixels apart. With 3
			// filled cells the bars start at 5, 17 and 29, and a first warning bar covers 41 to
			// 51.
			int pos = 5;
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.GREEN);
			for (int i=0;i<filledCells;i++) {
				canvas.drawRect(pos, 2, pos + 10, bot, p);
				pos+=12;
			}
			p.setColor(Color.argb(255, 255, 191, 14));
			for (int i=0;i<warningCells;i++) {
				canvas.drawRect(pos, 2, pos + 10, bot, p);
				pos+=12;
			}
			p.setColor(Color.argb(255, 150, 150, 150));
			for (int i=0;i<emptyCells;i++) {
				canvas.drawRect(pos, 2, pos + 10, bot, p);
				pos+=12;
			}
		}
		
		// The text is drawn last, so it appears on top of the bars.
		super.onDraw(canvas);
	}
}
