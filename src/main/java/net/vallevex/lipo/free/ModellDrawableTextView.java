/*
 * A TextView that can draw a picture in place of its text. The picture is either the model item's
 * image or, without an item, the pilot picture. It is scaled so that its longer side fills the
 * shorter side of the view, with the aspect ratio kept and the image anchored at the top left.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

//Subclass of TextView with Drawables support for draw()
public final class ModellDrawableTextView extends TextView {
   private Drawable drawable = null;			// Drawable
   public ModelEntity item = null;          	// Item
   private ModellActivity activity;   
   
   public ModellDrawableTextView(final ModellActivity activity,
		   						 final Context context,
		   						 final ModelEntity pitem,
		   						       boolean      pbDrawable) {
      super(context);
      this.activity = activity;
      item = pitem;
      // With pbDrawable false the drawable stays null, so onDraw falls back to plain TextView
      // drawing.
      if (!pbDrawable) return;
      if (item!=null) drawable = item.getImage(); else drawable = ModellActivity.loadPilotPicture();
   }

	// Draw the Drawable scaled to fit the smaller side of the view
   @Override
   protected final void onDraw(Canvas canvas) {
      if (drawable!=null) {
			int h1 = getHeight();
	      	int h2 = getWidth();
	      
	      	if (h2<h1) h1 = h2;
	
			float scal;
			int max;
			int w2 = drawable.getIntrinsicHeight();
			int w3 = drawable.getIntrinsicWidth();

			if (w2>w3) max = w2; else max = w3;
			// Example: a 200x100 view gives h1 = 100. A 400 wide, 300 high image gives max = 400
			// and scal = 0.25, so its bounds become 100x75.
			scal = (float)h1/(float)max;	
			drawable.setBounds(0, 0, (int)(scal*w3), (int)(scal*w2));
			
			drawable.draw(canvas);                               
      } else {
    	  // The text is drawn only when there is no drawable, so a picture fully replaces it.
    	  super.onDraw(canvas);
      }
   }
}
