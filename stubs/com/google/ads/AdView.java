// Stand-in for the old AdMob SDK's ad view; an ad service is not rebuilt here: it shows nothing and
// requests nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Ignores size and publisher id; an empty plain View.
 */
public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	/** loads an ad: the stand-in has none to load */
	public void loadAd(AdRequest request) {
	}

	/** destroys the view */
	public void destroy() {
	}
}
