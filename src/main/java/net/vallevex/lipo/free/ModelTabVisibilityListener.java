/*
 * List-dialog handler for the battery tab's visibility, which saves the choice to settings.
 */
package net.vallevex.lipo.free;

import android.content.DialogInterface;
import android.view.View;

final class ModelTabVisibilityListener implements DialogInterface.OnClickListener {
	private ModellActivity activity;
	
	ModelTabVisibilityListener(ModellActivity activity) { 
		this.activity = activity;
	}
	
    public final void onClick(DialogInterface dialog, int whichButton) {
    	// Item 0 hides tab 0 only when there are no batteries. Item 1 always shows it, and other
    	// items do nothing.
    	if (whichButton==0 && DataStore.instance.akkus.size()==0) {
    		ValleVexActivity.instance.emptyState=true;
    		ValleVexActivity.tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
    		DataStore.saveSettings(ModellActivity.instance);
    	}
    	else if (whichButton==1) {
    		ValleVexActivity.instance.emptyState=false;
    		ValleVexActivity.tabHost.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);
    		
    		DataStore.saveSettings(ModellActivity.instance);
    	}
    }
}
