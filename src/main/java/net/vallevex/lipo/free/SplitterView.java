/*
 * A text view that paints a splitter drawable as a strip along its bottom edge and then draws its
 * text on top.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class SplitterView extends TextView {

    private VorgangActivity activity;
    private Drawable splitterDrawable;

    public SplitterView(VorgangActivity activity, Context context)
    {
        super(context);
        // The drawable is loaded once here and reused on every draw.
        splitterDrawable = getResources().getDrawable(R.drawable.splitter);
        this.activity = activity;
    }

    protected final void onDraw(Canvas paramCanvas)
    {
        // thin line along the bottom edge, indented by an eighth of the width
        this.splitterDrawable.setBounds(getWidth() / 8, -2 + getHeight(), getWidth(), getHeight());
        // It is drawn before super.onDraw, so the text paints over the strip. Width 400 and height
        // 50 give bounds from (50, 48) to (400, 50).
        this.splitterDrawable.draw(paramCanvas);
        super.onDraw(paramCanvas);
    }
}
