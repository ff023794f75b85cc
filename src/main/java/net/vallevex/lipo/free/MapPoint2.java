package net.vallevex.lipo.free;

import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.maps.GeoPoint;

/**
 * Orders points by ascending sortOrder. compareTo casts its argument, so comparing with another
 * type throws ClassCastException.
 */
public final class MapPoint2 implements Comparable {
    public int color;
    public int count;
    public double remoteRating;
    public ModelCluster detail;
    public double longitude;
    public int remoteFlights;
    public double latitude;
    public double accuracy;
    public int sortOrder;
    public int rating;
    public String label;
    public PlaceType type;
    public long remoteId;
    public int flights;
    public Rect bounds;
    private DataStore owner;

    public MapPoint2(DataStore owner) {
        type = PlaceType.Heli;
        label = "";
        rating = 0;
        remoteRating = 0.0D;
        remoteId = 0L;
        remoteFlights = 0;
        count = 0;
        // The default colour is dark grey at alpha 120 of 255.
        color = Color.argb(120, 40, 40, 40);
        this.owner = owner;
    }

    public final GeoPoint toGeoPoint() {
        // GeoPoint takes microdegrees, latitude first. The cast truncates toward zero, e.g.
        // 48.1371234 becomes 48137123.
        return new GeoPoint((int)(1000000.0D * latitude), (int)(1000000.0D * longitude));
    }

    // true if the given position lies within 200 m of this point
    public final boolean isNear(double longitude, double latitude) {
        // Arguments arrive longitude first (gpsx, gpsy), but distanceBetween takes latitude
        // first. results[0] is the distance in metres.
        float[] results = new float[3];
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, results);
        return results.length > 0 ? results[0] < 200.0F : false;
    }

	public final int compareTo(Object value1) {
        int value2 = ((MapPoint2) value1).sortOrder;
        // Compares by sortOrder value, not by object identity.
        return Integer.compare(sortOrder, value2);
    }

}
