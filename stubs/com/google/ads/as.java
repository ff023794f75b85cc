// Stand-in for the old AdMob SDK's ad size (shrunk name kept as the app calls it); no ad service here.
package com.google.ads;

public final class as {
	public static final as a = new as();
}
