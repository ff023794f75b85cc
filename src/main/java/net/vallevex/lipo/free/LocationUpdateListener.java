/*
 * Stamps each location fix with the device clock and hands it to ValleVexActivity. It stops
 * updates once the fix is good enough or the request is too old. onProviderEnabled restarts the
 * clock that both limits measure from.
 */
package net.vallevex.lipo.free;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	private ValleVexActivity activity;

	LocationUpdateListener(ValleVexActivity activity) {
		  this.activity  = activity;
	}

// LocationListener implementation
	public final void onLocationChanged(final Location location) {
		location.setTime(System.currentTimeMillis());
		activity.storeLocation(location);
		// Say the request was at 0 s. A fix with 20 m accuracy at 40 s keeps updates on, and the
		// same fix at 61 s stops them. A 50 m fix stops them only after 300 s.
		if (activity.lastLocation.getAccuracy()<30 && System.currentTimeMillis()>activity.lastLocationRequest+60*1000) {
			activity.locationManager.removeUpdates(activity.locationListener);			
		} else if (System.currentTimeMillis()>activity.lastLocationRequest+5*60*1000) {
			activity.locationManager.removeUpdates(activity.locationListener);
		}
	}

	public final void onProviderDisabled(final String arg0) {
	}

	public final void onProviderEnabled(final String arg0) {
		// Both timeouts in onLocationChanged now count from this moment.
		activity.lastLocationRequest = System.currentTimeMillis();
	}

	public final void onStatusChanged(final String arg0, final int arg1, final Bundle arg2) {
	}
}
