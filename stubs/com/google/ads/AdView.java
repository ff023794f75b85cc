// Stand-in for the old AdMob SDK's ad view (shrunk name kept as the app calls it); an ad service
// is not rebuilt here: it shows nothing and requests nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, as size, String publisherId) {
		super(activity);
	}

	/** loads an ad: the stand-in has none to load */
	public void a(ai request) {
	}

	/** destroys the view */
	public void a() {
	}
}
