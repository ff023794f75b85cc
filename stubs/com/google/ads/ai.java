// Stand-in for the old AdMob SDK's ad request (shrunk name kept as the app calls it); no ad service here.
package com.google.ads;

public final class ai {
	/** adds a keyword: the stand-in sends no request, so it keeps none */
	public void a(String keyword) {
	}
}
