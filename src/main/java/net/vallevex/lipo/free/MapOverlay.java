package net.vallevex.lipo.free;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.Date;

/** This overlay draws a user position and a GPS requested position. */
final class MapOverlay extends Overlay implements GestureDetector.OnGestureListener {
	  /**
	   * Optional extra listener. Each gesture callback passes the event to it first when it is
	   * non-null, then does its own handling.
	   */
	  private GestureDetector.OnGestureListener       gestureListener;
      private MapsActivity      activity;
      /**
       * Screen position of the dropped pin in pixels. Both are -1 when no pin is set.
       */
      private float              pinX = -1;
      private float              pinY = -1;
      /**
       * Time the pin was set by a tap. draw clears the pin 30 s after this.
       */
      private Date                    lastTouchTime;
      /**
       * Index into kmzFiles where the marker walks in draw start. onSingleTapUp starts its scan
       * there.
       */
      private int                     scrollIndex = 0;
      /**
       * This overlay is its own gesture listener. Every touch reaches the detector through
       * onTouchEvent.
       */
      private GestureDetector         gestureDetector = new GestureDetector(this);
     
	/** Initializes the overlay by storing a reference to the MapsActivity. */
	  public MapOverlay(MapsActivity activity) {
		super();
		this.activity = activity;
		// Needed so onLongPress is delivered.
		this.gestureDetector.setIsLongpressEnabled(true);
	  }
	        
	/** Draws the current user position and requested GPS position. */
	  @Override
	  public boolean draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow, long when) {
		super.draw(canvas, mapView, shadow);
		Point point = new Point();
		// In demo mode only the base overlay is drawn.
		if (ValleVexActivity.instance.demoMode==true) return false;
		Date now = new Date();
		// A pin older than 30000 ms (30 s) since the tap is removed and the status is reset.
		if (pinX>=0 && lastTouchTime!=null && now.getTime()-lastTouchTime.getTime()>30000) {
			pinX = pinY = -1;
			activity.updateStatus(false);
		}
				
		TextView textView   = (TextView)activity.findViewById(R.id.tvMapsRatinginfo);
		// Works on a copy, so setting the colour below leaves the text view's own paint unchanged.
		TextPaint paint = new TextPaint(textView.getPaint());
		Paint   bgpaint = new Paint();
		bgpaint.setStyle(Paint.Style.FILL);
		// Alpha 120 of 255 gives a half-transparent dark green fill.
		bgpaint.setColor(Color.argb(120, 0, 80, 0));
		
		paint.setColor(Color.WHITE);
		if (activity.showPosition==true && ValleVexActivity.instance.lastLocation!=null) {
			mapView.getProjection().toPixels(ValleVexActivity.instance.currentGeoPoint(), point);
			canvas.drawCircle(point.x, point.y, 5, paint);
			// On the first draw after a jump to a fix, the pin goes to the user's position. Clearing the
			// flag makes this happen only once.
			if (activity.pinToOwnPosition) {  
				activity.pinToOwnPosition = false;
				pinX = point.x;
				pinY = point.y;
			}
		}
		if (pinX>0) {
			canvas.drawCircle(pinX, pinY, 8, bgpaint);
			canvas.drawCircle(pinX, pinY, 4, paint);			
		}
		
		int mapwidth = mapView.getWidth();
		int mapheight = mapView.getHeight();
		// Both walks share the counter c, so together they visit each entry at most once per draw.
		if (activity.typeFilter[0]==true && activity.kmzFiles.size()>0) {
			// Resets an index that is out of range for the current list size.
			if (scrollIndex>=activity.kmzFiles.size() || scrollIndex<0) scrollIndex = 0;
			int c = activity.kmzFiles.size();
			int fileIndex = scrollIndex;
			// Walk forward from the first visible entry until an entry lies right of the map
			while (c>0) {
				if (fileIndex>=activity.kmzFiles.size()) fileIndex = 0;

				MapPoint fileEntry = activity.kmzFiles.get(fileIndex);
				mapView.getProjection().toPixels(fileEntry.point, point);
				// kind and rank cache the last screen x and y. onSingleTapUp uses them for hit
				// testing without projecting again.
				fileEntry.kind = point.x;
				fileEntry.rank = point.y;
				
				if (point.x<0) {
					// Entries left of the map move scrollIndex past themselves, so the next draw
					// starts further along.
					scrollIndex = fileIndex+1;
				} else {
					if (point.x>mapwidth) {
						// kind -1 marks where the walk stopped at the right edge. onSingleTapUp
						// ends its scan at this entry.
						fileEntry.kind = -1;
						break;
					}
					if (point.y>=0 && point.y<=mapheight) {
						canvas.drawRect(new Rect(point.x-5,point.y-5,point.x+5,point.y+5), paint);					
						canvas.drawRect(new Rect(point.x-3,point.y-3,point.x+3,point.y+3), bgpaint);					
					}
				}
				fileIndex++;
				c--;
			}
			if (scrollIndex>=activity.kmzFiles.size()) scrollIndex = 0;
			// Walk backward from the first visible entry until an entry lies left of the map
			fileIndex = scrollIndex-1;
			while (c>0) {
				if (fileIndex<0) fileIndex = activity.kmzFiles.size()-1;

				MapPoint fileEntry = activity.kmzFiles.get(fileIndex);
				mapView.getProjection().toPixels(fileEntry.point, point);
				fileEntry.kind = point.x;
				fileEntry.rank = point.y;
				
				if (point.x<0) break;
				scrollIndex = fileIndex;
				if (point.x<=mapwidth) {
					if (point.y>=0 && point.y<=mapheight) {
						canvas.drawRect(new Rect(point.x-5,point.y-5,point.x+5,point.y+5), paint);					
						canvas.drawRect(new Rect(point.x-3,point.y-3,point.x+3,point.y+3), bgpaint);					
					}
				}
				fileIndex--;
				c--;
			}
		}
		
		for (MapPoint2 entry: DataStore.instance.places) {
			// Cleared first, so only labels drawn in this frame can be hit by a tap or long press.
			entry.bounds = null;
		}

		int index = 0;
		while (true) { 
			MapPoint2 mapPoint = null;
			// While unrated places exist, only places with rating 0 and a nonzero sortOrder are
			// labelled. Otherwise the anchors of the visible groups are labelled.
			if (activity.unratedCount>0) {			
				if (index>=DataStore.instance.places.size()) break;
				mapPoint = DataStore.instance.places.get(index);
				if (mapPoint.rating!=0 || mapPoint.sortOrder==0) {
					index++;
					continue;
				}
			} else {
				if (index>=activity.visibleGroups.size()) break;
				mapPoint = activity.visibleGroups.get(index).anchor;
			}
			mapView.getProjection().toPixels(mapPoint.toGeoPoint(), point);
			// Off-screen points keep null bounds and cannot be tapped.
			if (point.y<0 || point.x<0 || point.y>mapheight || point.x>mapwidth) {
				index++;
				continue;
			}
			String pointLabel = "";
			// The sign is shown explicitly: rating 2 gives "+2", 0 gives "+0", -1 gives "-1".
			if (mapPoint.sortOrder!=0) {
				if (mapPoint.rating >=0) pointLabel = "+";
				pointLabel += mapPoint.rating;
			}
			if (activity.unratedCount==0 && mapPoint.detail!=null) pointLabel = mapPoint.detail.getLabel();
			
			bgpaint.setColor(mapPoint.color);
			Rect bounds = new Rect();
			
			paint.getTextBounds(pointLabel, 0, pointLabel.length(), bounds);
			// Centres the text on the point, 5 px above it, then pads the box by 5 px on every
			// side.
			bounds.offset(point.x-bounds.width()/2, point.y-5);
			bounds.top = bounds.top-5;
			bounds.left = bounds.left-5;
			bounds.right = bounds.right+5;
			bounds.bottom = bounds.bottom+5;
			canvas.drawRect(bounds, bgpaint);
			// Stored for the hit tests in onSingleTapUp and onLongPress.
			mapPoint.bounds = bounds;
			canvas.drawText(pointLabel, bounds.left+5, bounds.bottom-5, paint);
			canvas.drawCircle(point.x, point.y, 3, paint);					
			index++;
		}
		return false;
	}

// User interaction...
	  
	  /** * Always called immediately after a down on screen.*/
	  @Override
	  public boolean onDown(MotionEvent e) {
		if (this.gestureListener!=null) return this.gestureListener.onDown(e);
		return false;
	  }
	  /** * A fling gesture occurred.
		* Parameters: e1: The first down motion event that started the fling
		* e2: 	The move motion event that triggered the current onFling
		* velocityX: The velocity of this fling measured in pixels per second along the x axis
		* velocityY: The velocity of this fling measured in pixels per second along the y axis*/
	  @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		  if (this.gestureListener!=null) return this.gestureListener.onFling(e1, e2, vX, vY);
		  return false;
	  }
	  /** * A long press occurred: starts navigation to the nearest place or to the pressed point.*/
	  @Override
	  public void onLongPress(MotionEvent e) {
		  if (this.gestureListener!=null) this.gestureListener.onLongPress(e);
		  try {
			  MapPoint2 markedPlace = null;
			  int mindist  = 0;
			  for (MapPoint2 place:DataStore.instance.places) {
				  if (place.bounds==null) continue;
				  // Sum of edges minus twice the press is twice the Manhattan distance to the
				  // label centre. Example: centre (100,50), press (110,60) gives 20+20=40.
				  int newdist = Math.abs((int) (place.bounds.top+place.bounds.bottom-e.getY()*2))+
				                Math.abs((int) (place.bounds.left+place.bounds.right-e.getX()*2));
				  if (markedPlace==null || newdist<mindist) {
					  mindist = newdist;
					  markedPlace = place;
				  }
			  }
			  GeoPoint loc = MapsActivity.instance.mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());

			  Double latitude = loc.getLatitudeE6()/ 1E6;
			  Double longitude = loc.getLongitudeE6()/ 1E6;
			  // The 150 limit is in doubled units, so it means 75 px Manhattan from the label
			  // centre.
			  if (mindist<150 && markedPlace!=null) {
				  latitude = markedPlace.latitude;
				  longitude = markedPlace.longitude;
			  }
			  Intent intent = new  Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+latitude.toString()+","+longitude.toString()));
			  // Needed to start an activity for a navigation target outside this app's task.
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  activity.startActivity(intent);
			  String fly = "Enjoy flighing. Don't forget to rate this place afterwards..";
			  Toast.makeText(activity.getBaseContext(), fly, Toast.LENGTH_LONG).show();
		  } catch (Exception e2) {
			  Toast.makeText(activity.getBaseContext(), e2.toString(), Toast.LENGTH_SHORT).show();
		  }
	  }
	  /** * A scroll occurred.
		* Parameters: e1: The first down motion event that started the scroll.
		* e2: 	The move motion event that triggered the current onScroll.
		* distanceX: 	The distance along the X axis that has been scrolled since the last call to onScroll. This is NOT the distance between e1 and e2.
		* distanceY: 	The distance along the Y axis that has been scrolled since the last call to onScroll. This is NOT the distance between e1 and e2. */
	  @Override
	  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
		  if (this.gestureListener!=null) this.gestureListener.onScroll(e1, e2, distX, distY);
		  return false;
	  }
	  /** * The user has performed a down MotionEvent and not performed a move or up yet.*/
	  @Override
	  public void onShowPress(MotionEvent e) {
		  if (this.gestureListener!=null) this.gestureListener.onShowPress(e);
	  }
	  /** Called when a tap event occurs. */
	  @Override
	  public boolean onSingleTapUp(MotionEvent e) {
		  if (this.gestureListener!=null) this.gestureListener.onSingleTapUp(e);
		  // Registration codes shorter than 2 characters, and demo mode, get no tap handling.
		  if (ValleVexActivity.instance.registrationCode.length()<2) return true;
		  if (ValleVexActivity.instance.demoMode==true) return true;
		  
		  // A tap in the bottom 20% of the map only clears the pin. Example: height 500 means y >
		  // 400.
		  if (e.getY()>(activity.mapView.getHeight()-activity.mapView.getHeight()*0.2)) {
			if (pinX>=0) {
				pinX = pinY = -1;
				activity.updateStatus(false);	  		  
			}
			return false;
		  }
		  // Scans cached marker positions from scrollIndex (the first one drawn) up to the kind -1
		  // marker. The last entry within 80 px Manhattan is kept.
		  int index = scrollIndex;
		  MapPoint fileEntry = null;
		  for (int c=0; c<activity.kmzFiles.size(); c++) {
			if (index>=activity.kmzFiles.size()) index = 0;
			MapPoint entry  = activity.kmzFiles.get(index);
			if (entry.kind<0) break;
			int dist = Math.abs((int) (entry.rank-e.getY()))+Math.abs((int) (entry.kind-e.getX()));
			if (dist<80) fileEntry = entry;
			index++;			
		  }
		  if (fileEntry!=null) {
			  Toast.makeText(MapsActivity.instance, fileEntry.label+"\n"+activity.getResources().getString(R.string.rateitplease), Toast.LENGTH_LONG).show();
		  }
		  MapPoint2 pickedPlace = null;
		  // Replaced by the first place that has bounds, so this ends as the nearest label
		  // distance, in doubled units.
		  int pointdist = 300;
		  for (MapPoint2 place:DataStore.instance.places) {
			  if (place.bounds==null) continue;
			  int dist = Math.abs((int) (place.bounds.top+place.bounds.bottom-e.getY()*2))+
			              Math.abs((int) (place.bounds.left+place.bounds.right-e.getX()*2));
			  if (pickedPlace==null || dist<pointdist) {
				  pointdist = dist;
				  pickedPlace = place;
			  }
		  }
	  	  // Doubled to compare with the doubled label distance. 150 means 75 px Manhattan.
	  	  int pixeldist = Math.abs((int) (this.pinY*2-e.getY()*2))+Math.abs((int) (this.pinX*2-e.getX()*2));
		  // A tap near the pin, and nearer than any label, creates a new place at the pin
		  // position.
		  if (pinX>=0 && pixeldist<pointdist && pixeldist<150) {
			  MapPoint2 newEntity = DataStore.instance.newPlace();
			  newEntity.sortOrder = -1;
			  GeoPoint location = MapsActivity.instance.mapView.getProjection().fromPixels((int) pinX, (int) pinY);
			  newEntity.accuracy    = 10;
			  newEntity.longitude  = location.getLongitudeE6()/ 1E6;
			  newEntity.latitude = location.getLatitudeE6()/ 1E6;
			  pinX = pinY = -1;
			  activity.updateStatus(false);
			  activity.showPlaceDialog(newEntity);
			  return false;
		  }
		  // In unrated mode the raw place is edited. Otherwise its detail is shown.
		  if (pointdist<150 && pickedPlace!=null) {
			  if (activity.unratedCount>0) activity.showPlaceDialog(pickedPlace);
			  else activity.showPlaceDialog(pickedPlace.detail);
			  pinX = pinY = -1;
			  activity.updateStatus(false);
			  return false;
		  }
		  // Unrated mode never sets a new pin.
		  if (activity.unratedCount>0) {
			  pinY = pinX = -1;
			  return false;
		  }
		  // A tap above the bottom 20% sets the pin and starts its 30 s timeout.
		  if (e.getY()<(activity.mapView.getHeight()-activity.mapView.getHeight()*0.2)) {
			  pinX = e.getX(); pinY = e.getY();
			  this.lastTouchTime = new Date();
			  activity.updateStatus(true);
			  return false;
		  }
		  if (pinX>=0) {
		  	pinX = pinY = -1;
			activity.updateStatus(false);
			return false;
		  }
		  return false;
	  }

	  public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		  // The detector's result is returned. True keeps the event from later overlays and the
		  // map.
		  boolean gestureDetectorResult =  gestureDetector.onTouchEvent(event);
		  return gestureDetectorResult;
	  }
}
