package net.vallevex.lipo.free.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Host shim: puts the framework's own TabHost.TabSpec back in place of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
