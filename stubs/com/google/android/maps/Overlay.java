// Stand-in for the Google Maps v1 library (com.google.android.maps), a map renderer that can't be had here.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn on top of a MapView that may take its touches. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called by MapView.onDraw; returns true to be drawn again at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Every touch event of the map; true keeps it from further overlays and the map. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
