/*
 * Runs the maps screen. onCreate reads the place type filter from the shared settings object,
 * wires the buttons and centers the map on the own position or else the first place; each onResume
 * turns newly logged flights into places, rebuilds the panels and reclusters the places.
 * applyFilters writes the filter back and groups the places of DataStore into ModelCluster groups
 * in visibleGroups. Rating runs through showPlaceDialog, openSelectedPlace and savePlace, which
 * share selectedPlace, detailGroup and placeDialog, so savePlace needs a place dialog opened
 * before it. Server requests get the device and position parameters in sendRequest and run in one
 * background task.
 */
package net.vallevex.lipo.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// The MapsActivity class includes all code related to the maps screen (tab 5)
public class MapsActivity extends MapActivity
{
	/**
	 * Points at the maps screen created last; onCreate sets it and nothing here clears it.
	 */
	public static MapsActivity instance = null;

	public MapView mapView;
	public MapController mapController;
	/** POIs of the .rclog files in download/, sorted by PoiLoadTask */
	public List<MapPoint> kmzFiles = new ArrayList<MapPoint>();
	/** true while PoiLoadTask runs */
	public boolean kmzBusy = false;
	/** slot 0 = POIs, place type i at i+1 */
	public boolean[] typeFilter;
	/** clusters of the places that pass the filters, built by applyFilters */
	public List<ModelCluster> visibleGroups = new ArrayList<ModelCluster>();
	/** own places not rated yet (rating 0); while there are any, only these are labelled */
	public int unratedCount = 0;
	public boolean showPosition = false;
	public boolean pinToOwnPosition = false;
	/** own places (sortOrder > 0) shown */
	public boolean showOwn = true;
	/** places of the online service (sortOrder 0) shown */
	public boolean showOther = true;
	/** set once the place sync (update request) was sent */
	public boolean updateSent = false;
	/**
	 * The place whose rating dialog is open; the group dialog sets it to null, and showDetail then
	 * falls back to the group's anchor.
	 */
	public MapPoint2 selectedPlace = null;
	/**
	 * Group of the open dialog; for a single place it is that place's detail, which applyFilters
	 * resets on every place.
	 */
	public ModelCluster detailGroup = null;
	/**
	 * The detail page dialog from showDetail.
	 */
	public Dialog detailDialog = null;
	/**
	 * The dialog from the private showPlaceDialog; savePlace reads its type spinner, and
	 * openSelectedPlace and showDetail dismiss it.
	 */
	public Dialog placeDialog = null;
	/**
	 * Cleared each time showDetail opens a detail page.
	 */
	public String remarkImagePath = null;
	public EditText nicknameField;
	/** last toast of the online service, shown in the rating info */
	public String lastMessage = "";
	/**
	 * Script name used in the detail page URL.
	 */
	public String scriptName = "map.php";
	/**
	 * Position in DataStore.instance.places of the place showUnratedLocation moved to last; the
	 * next search starts just after it.
	 */
	private int unratedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);
		instance = this;
		// a "/map2" battery note switches to the second script
		if (ValleVexActivity.instance.useMap2Script) scriptName = "map2.php";

		// the place type filter is kept in the settings as "mapsel", one 0/1 per type
		typeFilter = new boolean[PlaceType.values().length + 1];
		// A settings string shorter than the filter leaves the missing types on: with "01" and
		// three types, type 1 is off and types 2 and 3 are on. Slot 0 is not read here;
		// loadPoiFiles fills it from showPoi.
		String sel = ValleVexActivity.instance.mapSelection;
		for (int i = 1; i < typeFilter.length; i++)
			typeFilter[i] = sel.length() < i || sel.charAt(i - 1) != '0';

		mapView = (MapView) findViewById(R.id.mvMaps);
		mapController = mapView.getController();
		// The overlay is added once per created screen; onResume only redraws the map.
		mapView.getOverlays().add(new MapOverlay(this));
		nicknameField = (EditText) findViewById(R.id.etMapsNickname);

		// Every listener gets this activity, so it works on the fields above.
		findViewById(R.id.tgMapsOwn).setOnClickListener(new PlacesFilterToggleListener(this));
		findViewById(R.id.tgMapsOther).setOnClickListener(new OtherPlacesToggleListener(this));
		findViewById(R.id.btMapsFilter).setOnClickListener(new PlaceTypeFilterListener(this));
		findViewById(R.id.tgMapsFollow).setOnClickListener(new LocationFollowListener(this));
		findViewById(R.id.tgMapsSat).setOnClickListener(new SatelliteToggleListener(this));
		findViewById(R.id.ibMapsHelp).setOnClickListener(new MapsNavigateClickListener(this));
		findViewById(R.id.tvMapsRatinginfo).setOnClickListener(new MapsHideClickListener2(this));
		findViewById(R.id.btMapsNext).setOnClickListener(new MapsRefreshClickListener(this));
		findViewById(R.id.btRegisterAccept).setOnClickListener(new NicknameRegisterListener(this));
		findViewById(R.id.tgMapsSat2).setOnClickListener(new SatelliteSyncListener(this));

		// start at the own position, else at the first place (flights become places first)
		DataStore.instance.assignPlaces();
		GeoPoint here = ValleVexActivity.instance.currentGeoPoint();
		// Without a position and with no places, the map keeps its default center and zoom.
		if (here == null && DataStore.instance.places.size() > 0) here = DataStore.instance.places.get(0).toGeoPoint();
		if (here != null) {
			mapController.setZoom(12);
			mapController.setCenter(here);
		}
		// Also copies showPoi into filter slot 0, which onCreate left false.
		loadPoiFiles();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// flights logged since the last visit become places
		DataStore.instance.assignPlaces();
		// setupViews counts the unrated places before its status text uses the count. applyFilters
		// then reclusters, with the places assignPlaces just added, before the redraw.
		setupViews();
		applyFilters();
		mapView.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The ids must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, "Sync places");
		menu.add(0, 2, 0, "Club list");
		// The ad-free item, id 9, is only added while the pro version is locked.
		if (!ValleVexActivity.instance.proUnlocked)
			menu.add(0, 9, 0, "Ad-free");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1:
			// Set before the request goes out. sendRequest adds the device and position parameters
			// to the request.
			updateSent = true;
			sendRequest(new ServerRequest2[] { new ServerRequest2(this, "update", false) });
			break;
		case 2:
			// Asks first; only the positive button starts the import listener.
			new AlertDialog.Builder(this)
			.setTitle("Club list")
			.setMessage("Load the list of clubs from www.clubdata.example as POIs?")
			.setPositiveButton(R.string.Yes, new MapsImportDialogListener(this))
			.setNegativeButton(R.string.No, new MapsDialogNoopListener(this))
			.create().show();
			break;
		case 9:
			ValleVexActivity.instance.showSupportDialog();
			break;
		}
		// Returns true for every item, ids without a case included.
		return true;
	}

	/** Registration panel by the nickname, then the rating panel and its info. */
	public final void setupViews()
	{
		// A registration code shorter than two characters keeps the registration panel visible.
		boolean registered = ValleVexActivity.instance.registrationCode.length() >= 2;
		findViewById(R.id.llMapsRegister).setVisibility(registered ? View.GONE : View.VISIBLE);
		// Must run before updateStatus, which reads the unratedCount set here.
		refreshRatingPanel();
		updateStatus(false);
	}

	/** Counts the unrated places; the next button shows while there are any, the second satellite toggle follows tgMapsSat. */
	public final void refreshRatingPanel()
	{
		unratedCount = 0;
		for (MapPoint2 place : DataStore.instance.places) {
			// Only places with a nonzero sortOrder count, so places of the online service
			// (sortOrder 0) never ask for a rating.
			if (place.rating == 0 && place.sortOrder != 0) unratedCount++;
		}
		findViewById(R.id.btMapsNext).setVisibility(unratedCount > 0 ? View.VISIBLE : View.GONE);
		((ToggleButton) findViewById(R.id.tgMapsSat2)).setChecked(((ToggleButton) findViewById(R.id.tgMapsSat)).isChecked());
	}

	/** Shows the rating info: the pin hint while a pin is set, else the unrated count or the last message. */
	public final void updateStatus(boolean pinSet)
	{
		TextView info = (TextView) findViewById(R.id.tvMapsRatinginfo);
		// A set pin wins over the unrated count, which wins over the last message.
		if (pinSet)
			info.setText("Tap the pin for a new place there, long press to navigate");
		else if (unratedCount > 0)
			info.setText(getResources().getString(R.string.rateitplease) + " (" + unratedCount + ")");
		else
			info.setText(lastMessage);
		// The info is made visible on every call, even when the text is empty.
		info.setVisibility(View.VISIBLE);
	}

	/** Stores the filter selection in the settings and clusters the places that pass it. */
	public final void applyFilters()
	{
		// Slot 0 holds the POI filter, kept apart from the type string.
		ValleVexActivity.instance.showPoi = typeFilter[0];
		String sel = "";
		// The reverse of the parsing in onCreate: with type slots true, false, true it stores
		// "101".
		for (int i = 1; i < typeFilter.length; i++) sel += typeFilter[i] ? "1" : "0";
		ValleVexActivity.instance.mapSelection = sel;

		visibleGroups = new ArrayList<ModelCluster>();
		for (MapPoint2 place : DataStore.instance.places) {
			// Every place loses its old group first, those filtered out below included, so no
			// place keeps a group from an earlier build.
			place.detail = null;
			// The index is one above the ordinal because slot 0 is the POI filter.
			if (!typeFilter[place.type.ordinal() + 1]) continue;
			// Places with sortOrder 0 or below follow showOther; only positive ones follow
			// showOwn.
			if (place.sortOrder > 0 ? !showOwn : !showOther) continue;
			boolean added = false;
			// A place joins the first existing group whose addModel accepts it, so the grouping
			// depends on the order of the places.
			for (ModelCluster group : visibleGroups) {
				if (group.addModel(place)) {
					added = true;
					break;
				}
			}
			// Nothing accepted the place, so it starts a new group of its own.
			if (!added) visibleGroups.add(new ModelCluster(this, place));
		}
	}

	/** Loads the POI files (*.rclog in download/) with PoiLoadTask. */
	final void loadPoiFiles()
	{
		// a club list import sets showpoi, so the POIs show once loaded
		typeFilter[0] = ValleVexActivity.instance.showPoi;
		// A call during a running load returns here, after the POI slot has already been updated.
		if (kmzBusy) return;
		List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable; then the task starts with
		// no names.
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download").listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".rclog")) names.add(file.getAbsolutePath());
			}
		}
		// Set before the task starts, so a second call during the load is skipped.
		kmzBusy = true;
		// The cast hands the names over as the varargs array itself rather than as a single
		// argument.
		new PoiLoadTask(this).execute((Object[]) names.toArray(new String[names.size()]));
	}

	/** Moves the map to the next unrated place. */
	public final void showUnratedLocation()
	{
		int size = DataStore.instance.places.size();
		// Starts one past unratedIndex and wraps around, trying each place once with the current
		// one last: with 5 places and unratedIndex 3 it tries 4, 0, 1, 2, 3. With an empty list or
		// no unrated place, nothing moves.
		for (int i = 1; i <= size; i++) {
			MapPoint2 place = DataStore.instance.places.get((unratedIndex + i) % size);
			if (place.rating == 0 && place.sortOrder != 0) {
				unratedIndex = (unratedIndex + i) % size;
				// The zoom is only raised to 15, never lowered.
				if (mapView.getZoomLevel() < 15) mapController.setZoom(15);
				mapController.animateTo(place.toGeoPoint());
				mapView.invalidate();
				return;
			}
		}
	}

	/** The rating dialog of a place (an unrated own place, or a new one from the pin). */
	public final void showPlaceDialog(MapPoint2 place)
	{
		selectedPlace = place;
		// May be null, for a new place or one that applyFilters filtered out.
		detailGroup = place.detail;
		String[] types = getResources().getStringArray(R.array.placetype);
		View view = getLayoutInflater().inflate(R.layout.maps_place, null);
		((TextView) view.findViewById(R.id.tvMapsPlace)).setText(getResources().getString(R.string.rateitplease));
		// only a new place gets its type here
		Spinner sp = (Spinner) view.findViewById(R.id.spMapsPlaceType);
		sp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types));
		// The spinner lists R.array.placetype by position, the same index that savePlace maps back
		// through PlaceType.values().
		sp.setSelection(place.type.ordinal());
		// Only a place with a negative sortOrder, one not stored yet, may choose its type.
		sp.setVisibility(place.sortOrder < 0 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.btMapsRateBad).setOnClickListener(new MapsResetClickListener(this));
		view.findViewById(R.id.btMapsRate1).setOnClickListener(new MapsOpenListClickListener(this));
		view.findViewById(R.id.btMapsRate2).setOnClickListener(new MapsDetailClickListener(this));
		view.findViewById(R.id.btMapsRate3).setOnClickListener(new MapsTrackClickListener(this));
		view.findViewById(R.id.btMapsOpen).setVisibility(View.GONE);
		showPlaceDialog(types[place.type.ordinal()], view);
	}

	/** The dialog of a labelled group: its places, the detail page, rating the own place. */
	public final void showPlaceDialog(ModelCluster group)
	{
		// Cleared so that showDetail uses the group's anchor and no place is left selected from a
		// rating dialog.
		selectedPlace = null;
		detailGroup = group;
		String[] types = getResources().getStringArray(R.array.placetype);
		DecimalFormat df = new DecimalFormat("0.0");
		String text = "";
		for (MapPoint2 place : group.models) {
			// Null entries in the group's models are skipped.
			if (place == null) continue;
			text += types[place.type.ordinal()] + ":";
			// Only places known to the server have remote figures; a rating of 3.46 shows as
			// "3.5".
			if (place.remoteId > 0)
				text += " " + df.format(place.remoteRating) + " (" + place.count + " pilots, " + place.remoteFlights + " flights)";
			if (place.sortOrder > 0)
				text += " (own rating " + place.rating + ")";
			text += "\n";
		}
		View view = getLayoutInflater().inflate(R.layout.maps_place, null);
		((TextView) view.findViewById(R.id.tvMapsPlace)).setText(text);
		view.findViewById(R.id.spMapsPlaceType).setVisibility(View.GONE);
		// The rating buttons are hidden; a group is rated through openSelectedPlace.
		view.findViewById(R.id.llMapsRate).setVisibility(View.GONE);
		view.findViewById(R.id.btMapsOpen).setOnClickListener(new MapsCenterClickListener(this));
		showPlaceDialog(group.getLabel(), view);
	}

	private void showPlaceDialog(String title, View view)
	{
		// Both dialog kinds get the same detail button.
		view.findViewById(R.id.btMapsDetail).setOnClickListener(new MapsClearClickListener(this));
		placeDialog = new AlertDialog.Builder(this).setTitle(title).setView(view).create();
		// openSelectedPlace removes this listener before it dismisses this dialog.
		placeDialog.setOnDismissListener(new MapsDismissListener(this));
		placeDialog.show();
	}

	/** Rating dialog for the own place of the open group, or for a new one at its label. */
	public final void openSelectedPlace()
	{
		MapPoint2 place = null;
		// If a group holds several own places, the last one found is rated.
		for (MapPoint2 p : detailGroup.models) {
			if (p != null && p.sortOrder > 0) place = p;
		}
		if (place == null) {
			// The new place is not in the list yet; savePlace adds it once it has a rating.
			place = DataStore.instance.newPlace();
			// A sortOrder of -1 marks the place as new until savePlace numbers it.
			place.sortOrder = -1;
			place.accuracy = 10;
			place.type = detailGroup.anchor.type;
			place.longitude = detailGroup.anchor.longitude;
			place.latitude = detailGroup.anchor.latitude;
		}
		// the group dialog goes without its dismiss listener, which would clear the new placeDialog
		placeDialog.setOnDismissListener(null);
		placeDialog.dismiss();
		showPlaceDialog(place);
	}

	/** Stores the rating of the selected place; a new place gets the next id and the chosen type. */
	public final void savePlace(int rating)
	{
		// Needs a prior showPlaceDialog for a place; after a group dialog selectedPlace is null.
		MapPoint2 place = selectedPlace;
		place.rating = rating;
		if (place.sortOrder < 0) {
			// The spinner only exists in the rating dialog, so placeDialog must still be that
			// dialog.
			Spinner sp = (Spinner) placeDialog.findViewById(R.id.spMapsPlaceType);
			place.type = PlaceType.values()[sp.getSelectedItemPosition()];
			// The new id is one above the highest sortOrder: with own places 1, 2 and 5 it gets 6.
			// Service places (0) and unsaved ones (-1) never raise it.
			int id = 0;
			for (MapPoint2 p : DataStore.instance.places) {
				if (p.sortOrder > id) id = p.sortOrder;
			}
			place.sortOrder = id + 1;
			DataStore.instance.places.add(place);
		}
		// Saved before the views are rebuilt; applyFilters then puts a new place into a group so
		// it shows on the map.
		DataStore.instance.saveDataInteractive(this);
		placeDialog.dismiss();
		refreshRatingPanel();
		updateStatus(false);
		applyFilters();
		mapView.invalidate();
	}

	/** The detail page of the selected place or group (null: the open one) with the remark field. */
	public final void showDetail(ModelCluster group)
	{
		// null keeps the group that is already open.
		if (group != null) detailGroup = group;
		// A selected place wins over the group's anchor.
		MapPoint2 place = selectedPlace != null ? selectedPlace : detailGroup.anchor;
		if (placeDialog != null) placeDialog.dismiss();
		remarkImagePath = null;
		View view = getLayoutInflater().inflate(R.layout.maps_detail, null);
		WebView webView = (WebView) view.findViewById(R.id.wvMapsDetail);
		webView.setWebViewClient(new MapWebViewClient(this));
		// The page is asked for by remote id and position, with the same uuid and language that
		// sendRequest adds to requests.
		webView.loadUrl("http://www.flightlog.example/" + scriptName + "?cmd=detail&id=" + place.remoteId
				+ "&gpsx=" + place.longitude + "&gpsy=" + place.latitude
				+ "&uuid=" + ValleVexActivity.instance.uuid + "&lang=" + Locale.getDefault().getLanguage());
		view.findViewById(R.id.btMapsRemark).setOnClickListener(new RatingSubmitClickListener(this));
		String[] types = getResources().getStringArray(R.array.placetype);
		detailDialog = new AlertDialog.Builder(this).setTitle(types[place.type.ordinal()]).setView(view).create();
		detailDialog.setOnDismissListener(new RemarkDialogDismissListener(this));
		detailDialog.show();
	}

	/** Adds uuid, language, version and own position to the requests and runs them with MapDownloadTask. */
	public final void sendRequest(ServerRequest2[] requests)
	{
		// Without a known location, position and accuracy are sent as 0.0.
		Location location = ValleVexActivity.instance.lastLocation;
		for (ServerRequest2 request : requests) {
			request.addParam("uuid", ValleVexActivity.instance.uuid);
			request.addParam("lang", Locale.getDefault().getLanguage());
			try {
				// If the package lookup fails, the request goes out without a version.
				request.addParam("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (Exception e) {}
			request.addParam("ugpsx", location != null ? location.getLongitude() : 0.0);
			request.addParam("ugpsy", location != null ? location.getLatitude() : 0.0);
			// The float accuracy is widened so all three position parameters are doubles.
			request.addParam("ugpsac", location != null ? (double) location.getAccuracy() : 0.0);
		}
		// All requests run in one task, in array order as passed.
		new MapDownloadTask(this).execute((Object[]) requests);
	}
}
