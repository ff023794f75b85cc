package net.vallevex.lipo.free;

import android.graphics.Color;
import android.location.Location;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Model cluster
 * 
 *
 */
public final class ModelCluster {
  private MapsActivity activity;

  /** all models in area */
  public MapPoint2[] models;
  /** the anchor point for the label */
  public MapPoint2 anchor;
  /** center of the cluster, taken from the first model */
  private double latitude, longitude;
  private String label;

  /**
   * Constructor: Receive the first entry and handle it.
   * 
   * @param mapModel
   */
  public ModelCluster(MapsActivity p, MapPoint2 mapModel) {
    activity = p;
    label = null; // reset the text
    anchor = null; // reset
    // There is one slot per place type, indexed by ordinal. Every ordinal must be below
    // typeFilter.length - 1.
    models = new MapPoint2[((MapsActivity) p).typeFilter.length - 1];
    this.longitude = mapModel.longitude;
    this.latitude = mapModel.latitude;
    // The first model becomes the anchor and points back to this cluster.
    models[mapModel.type.ordinal()] = mapModel;
    anchor = mapModel;
    anchor.detail = this;
  }

  /**
   * Get label text. Cached if query again.
   */
  public final String getLabel() {
    // The label is built once and cached until addModel clears it.
    if (label == null) {
      String msg = "";
      double avgCap = 0;
      int avgCount = 0;
      for (MapPoint2 mapModel : models) {
        if (mapModel != null) {
          // Each model adds the first letter of its type. German locales use S for Glider and F
          // for Plane.
          String st = mapModel.type.toString().substring(0, 1);

          // translation for German
          Locale locale = Locale.getDefault();
          String lang = locale.getLanguage().toLowerCase();
          if (lang.startsWith("de")) {

            if (mapModel.type == PlaceType.Glider) {
              st = "S";
            } else if (mapModel.type == PlaceType.Plane) {
              st = "F";
            }

          }
          msg += st;
          // A model's remote rating counts when remoteId and it are positive, otherwise its own
          // rating counts when sortOrder is positive. For example, ratings 2 and 3 give "+2.5 GS". With
          // nothing counted the label starts with "+0.0".
          if (mapModel.remoteId > 0 && mapModel.remoteRating > 0) {
            avgCap += mapModel.remoteRating;
            avgCount++;
          } else if (mapModel.sortOrder > 0 && mapModel.rating != 0) {
            avgCap += mapModel.rating;
            avgCount++;
          }
        }
      }

      java.text.DecimalFormat df = new java.text.DecimalFormat("0.0");
      if (avgCount > 0) {
        avgCap /= avgCount; // avg
      }
      if (avgCap >= 0) {
        msg = "+" + df.format(avgCap) + " " + msg; // add +
      } else {
        msg = df.format(avgCap) + " " + msg; // avg
      }
      label = msg;
      return msg;
    } else {
      return label;
    }
  }

  /**
   * Try to add the given mapModel to the current cluster model center must be with the given radius
   * and a free spot in models.
   * 
   * @param mapModel
   * @return true if added, else false
   */
  public final boolean addModel(MapPoint2 mapModel) {
    float[] distance = new float[3];
    // A cluster holds at most one model per type.
    if (models[mapModel.type.ordinal()] != null) { // no place
      return false;
    }
    Location.distanceBetween(mapModel.latitude, mapModel.longitude, latitude, longitude,
        distance);

    // distanceBetween fills distance[0] in metres. Only models within 200 m join the cluster.
    if ((distance.length > 0) && (distance[0] < 200)) {
      models[mapModel.type.ordinal()] = mapModel;
      mapModel.detail = this;

      // Any colour other than this grey recolours the anchor, so the last non-grey model wins.
      if (mapModel.color != Color.argb(120, 40, 40, 40)) {
        anchor.color = mapModel.color;
      }

      label = null; // reset the text

      return true;
    } else {
      return false;
    }
  }
}
