// Stand-in for the Google Maps v1 library (com.google.android.maps), a map renderer that can't be had here.
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	/** Whether the map shows a route (the map service asks this). */
	protected abstract boolean isRouteDisplayed();
}
