// Stand-in for the Google Maps v1 library (com.google.android.maps), a map renderer that can't be had here.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Screen pixels of a MapView <-> map positions, Web Mercator: the world is 256 * 2^zoom pixels
 * wide and high, the map centre sits in the middle of the view.
 */
public final class Projection {
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int halfWidth;
	private final int halfHeight;

	Projection(GeoPoint center, int zoomLevel, int width, int height) {
		worldSize = 256.0 * (1 << zoomLevel);
		centerX = worldX(center.getLongitudeE6() / 1E6);
		centerY = worldY(center.getLatitudeE6() / 1E6);
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	/** The screen pixel of the point, into out (a new Point if out is null), which is returned. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6) - centerX) + halfWidth;
		out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6) - centerY) + halfHeight;
		return out;
	}

	/** The map position at that screen pixel. */
	public GeoPoint fromPixels(int x, int y) {
		double longitude = (x - halfWidth + centerX) / worldSize * 360.0 - 180.0;
		double n = Math.PI * (1 - 2 * (y - halfHeight + centerY) / worldSize);
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
