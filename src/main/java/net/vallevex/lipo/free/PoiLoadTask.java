/*
 * Background task that reads point-of-interest files and turns each valid line into a map point.
 * In the default mode it keeps only points near the current map centre. The sorted list then goes
 * to the maps activity on the UI thread, together with a toast summary.
 */
package net.vallevex.lipo.free;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

final class PoiLoadTask extends AsyncTask {
	private MapsActivity activity;
	/**
	 * Only skipped is reset at the start of loadPois, so pois keeps everything added in this task.
	 */
	private ArrayList pois = new ArrayList();
	private int skipped =0;
	
	PoiLoadTask(MapsActivity activity) {
		super();
		this.activity = activity;
	}
	
	private String loadPois(String... fileNames) {
		skipped =0;
		
		for (String fileName: fileNames) {
			try {
				// The centre is converted from microdegrees to degrees, so 48123456 becomes
				// 48.123456.
				double hereLat = (double) activity.mapView.getMapCenter().getLatitudeE6() / 1000000;
				double hereLong = (double) activity.mapView.getMapCenter().getLongitudeE6() / 1000000;
		
				BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
				
				String nxt;
				try {
					while ((nxt = rd.readLine()) != null) {
						try {
							// Each line holds longitude, latitude and label separated by
							// semicolons, and extra fields are ignored. Lines with fewer than 3
							// fields are dropped without being counted as skipped.
							String[] parts = nxt.split(";");
							if (parts.length >= 3) {
								double lo = Double.parseDouble(parts[0]);
								double la = Double.parseDouble(parts[1]);
								
								boolean visible = ValleVexActivity.instance.loadAll;
								if (!visible) {
									// Unless loadAll is set, points more than 5 degrees
									// from the centre on either axis are counted as skipped.
									if (Math.abs(lo-hereLong) > 5 || Math.abs(la-hereLat) > 5) {
										skipped++;
										continue;
									}
								}
								
								MapPoint pp = new MapPoint(activity);
								// Degrees go back to microdegrees, and the int cast truncates any
								// further digits.
								pp.point=new GeoPoint((int)(la*1000000), (int)(lo*1000000));
								pp.label=parts[2];
								pois.add(pp);
							}
						} 
						catch (Exception e2) {
							//unlesbare Zeile
						}
					}
				} 
				finally {
					// The reader is closed even when reading fails partway through.
					rd.close();
				}
			}
			catch (Exception e) {
				//ignorieren, wenn Datei nicht lesbar
			}
		}

		// Sorting relies on MapPoint's own ordering.
		Collections.sort(pois);
		return pois.size() + " POI's loaded " + skipped + " skipped";
	}

	@Override
	protected final Object doInBackground(Object... files) {
		// The cast works only if the task is started with a String array itself. Strings passed
		// one by one would arrive as an Object array and throw.
		return loadPois((String[])files);
	}

	@Override
	protected final void onPostExecute(Object m) {
		String _m_ = (String) m;
		Toast.makeText(activity.getBaseContext(), _m_, Toast.LENGTH_SHORT).show();
		
		// The list is swapped in and the map redrawn before the busy flag is cleared.
		activity.kmzFiles=pois;
		activity.mapView.invalidate();
		activity.kmzBusy=false;
	}
}
