// Stand-in for the old AdMob SDK's ad size; no ad service here.
package com.google.ads;

/**
 * Has no width or height, unlike the SDK's sizes.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
