/*
 * Map marker data ordered by position. compareTo sorts by longitude in microdegrees and then by
 * latitude, so equal points compare as 0; both points must be set.
 */
package net.vallevex.lipo.free;

import com.google.android.maps.GeoPoint;

final class MapPoint
  implements Comparable
{
  public int kind;
  public String label;
  public GeoPoint point;
  public int rank;
  private MapsActivity activity;
  
  MapPoint(MapsActivity mapsActivity){
    this.activity = mapsActivity;
  }

  public final int compareTo(Object paramObject)
  {
    MapPoint mapPoint = (MapPoint)paramObject;
    int i = this.point.getLongitudeE6();
    int j = mapPoint.point.getLongitudeE6();
    if (i > j)
      return 1;
    if (i == j)
      return Integer.compare(this.point.getLatitudeE6(), mapPoint.point.getLatitudeE6());
    return -1;
  }
}
