// Stand-in for the Google Maps v1 library (com.google.android.maps), a map renderer that can't be had here.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/** Without animation: the map jumps there. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Returns the zoom level set, within 1 to 21. */
	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel)));
		return mapView.getZoomLevel();
	}
}
