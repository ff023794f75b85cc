// Stand-in for the old AdMob SDK's ad request; no ad service here.
package com.google.ads;

public final class AdRequest {
	/** adds a keyword: the stand-in sends no request, so it keeps none */
	public void addKeyword(String keyword) {
	}
}
