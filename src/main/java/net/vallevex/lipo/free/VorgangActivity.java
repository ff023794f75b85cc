/*
 * Keeps a log of battery and model events in two views that share one Activity and swap layouts
 * with setContentView: a paged, filterable event list and an editor form. showEventList installs
 * the list layout, and refreshEventList rebuilds its rows from DataStore.instance.actions, walking
 * from the last entry back. openNewEvent switches to the editor, presets a LogEntry (plus a second
 * one for a linked akku) from earlier actions, and fills spinners, sliders and text fields. The
 * editing flag records which layout is showing, while resumed and refreshPending hold back list
 * rebuilds until the activity is resumed and not editing. A static instance lets other classes
 * request refreshes or push scanned ids, and menu items export or import the actions as
 * semicolon-separated CSV in the download folder.
 */
package net.vallevex.lipo.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VorgangActivity extends Activity {

	/**
	 * Set in onCreate; every static entry point checks it for null before use.
	 */
	static VorgangActivity instance;

	/**
	 * showEventMenu sets this to the tapped entry before its dialog opens. When it is non-null,
	 * openNewEvent edits this entry instead of creating one and skips all presets.
	 * updateActionVisibility hides the add-akku and scan buttons while it is set.
	 */
	LogEntry pendingEvent = null; // event picked in the list
	/**
	 * True from openNewEvent until showEventList. While true, list rebuilds and requestRefresh are
	 * skipped, and selectScannedInSpinners fills editor spinners instead of the filter.
	 */
	private boolean editing = false;

	/**
	 * Parallel to the model spinner: index i holds the model number shown at position i. It is
	 * rebuilt on each openNewEvent.
	 */
	ArrayList<Integer> modelIds = new ArrayList<Integer>();
	/**
	 * Parallel to akkuLabels and to both akku spinners. The last element is always the 0 sentinel
	 * that stands for "-".
	 */
	ArrayList<Integer> akkuIds = new ArrayList<Integer>();
	ArrayList akkuLabels;
	ArrayList<ActionType> actionTypes = new ArrayList<ActionType>();

	/**
	 * Parallel to the filter spinner. Index 0 is null for "all", then come every akku (Flight) and
	 * every model (ModelEntity), in DataStore order.
	 */
	ArrayList filterItems = new ArrayList();
	/**
	 * null means unfiltered. A Flight keeps entries that use that akku in either slot. A
	 * ModelEntity keeps only Flight and Service entries of that model.
	 */
	Object selectedFilter = null;
	/**
	 * The tab that was current before the editor forced tab 2; onBackPressed restores it.
	 */
	int savedTab = 0;

	private final int spinnerItemLayout = android.R.layout.simple_spinner_item;
	// -- slide controller
	ProgressController flightTimeSlider;
	/**
	 * Each ProgressController ties one editor SeekBar to a start value. All of them are created
	 * anew in openNewEvent.
	 */
	ProgressController loadRate1Slider, loadRate2Slider;
	ProgressController capa1Slider, capa2Slider;
	ProgressController ri1Slider, ri2Slider;

	public VorgangActivity() {

	}

	// -------------------------------------------------------------------------------------------
	static public int parseIntSafe(String s) {
		// Any NumberFormatException, including from null, empty or out-of-range input, leaves 0.
		// For example, "12a" gives 0.
		int res = 0;
		try {
			res = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return res;
	}

	// -------------------------------------------------------------------------------------------
	static public double parseDoubleSafe(String s) {
		double res = 0;
		try {
			res = Double.parseDouble(s);
		} catch (Exception e) {
			// A string that Double.parseDouble rejects is retried as an int, so input such as
			// "abc" ends as 0.
			res = parseIntSafe(s);
		}
		return res;
	}

	// -------------------------------------------------------------------------------------------
	int pageOffset = 0;

	// -------------------------------------------------------------------------------------------
	public static void requestRefresh() {
		// Ignored while editing, since showEventList calls refreshEventList(true) when the editor
		// closes. If the activity is paused, refreshPending stays set and onResume runs the
		// rebuild.
		if (instance != null) {
			if (!instance.editing) {
				instance.refreshPending = true;
				instance.refreshEventList(false);
			}
		}
	}

	// -------------------------------------------------------------------------------------------
	private boolean resumed = false, refreshPending = false;

	// -------------------------------------------------------------------------------------------
	// shows only the editor controls that fit the selected action and model
	static void updateActionVisibility(VorgangActivity activity) {
		// Everything is inside one try. A missing selection (position -1 makes the list get throw)
		// or a missing view leaves every visibility unchanged.
		try {
			boolean showModel = true;
			Spinner actionSpinner = (Spinner) activity.findViewById(R.id.spAction);
			// actionTypes is built in the same order as the action spinner's labels, so a spinner
			// position indexes it directly.
			ActionType action = (ActionType) activity.actionTypes.get(actionSpinner.getSelectedItemPosition());
			Spinner modelSpinner = (Spinner) activity.findViewById(R.id.spActionModel);
			int modelId = (Integer) activity.modelIds.get(modelSpinner.getSelectedItemPosition());
			ModelEntity model = DataStore.instance.findModel(modelId);
			// emptyState is the no-akku mode, so it starts noAkku for non-battery actions; a
			// model's noBattery flag can also set it.
			boolean noAkku = ValleVexActivity.instance.emptyState;
			boolean showAkku2;
			// Discharge, Load and Store concern only the akku: the akku is always shown and the
			// model is ignored. For the other kinds, the selected model decides whether a second
			// akku appears and whether akkus apply at all.
			if ((action != ActionType.Discharge) && (action != ActionType.Load) && (action != ActionType.Store)) {
				if (model != null) {
					showAkku2 = model.twoBatteries;
					noAkku |= model.noBattery;
				} else {
					showAkku2 = false;
				}
			} else {
				noAkku = false;
				showAkku2 = false;
			}
			// For example, a model with both twoBatteries and noBattery ends with no second akku.
			if (noAkku) {
				showAkku2 = false;
			}

			boolean showAddAkku, showFlight, showCost, showLoad2, showLoad, showAkku;
			// Per action kind: battery-only actions show load fields and one akku without a model.
			// Flight shows the flight time. Mixed flight actions show both. Service shows the
			// cost. Any other kind hides every section, including the model. For example, Flight
			// with a noBattery model shows only the model and the flight time.
			if ((action == ActionType.Discharge) || (action == ActionType.Load) || (action == ActionType.Store)) {
				showAddAkku = (activity.pendingEvent == null) && !noAkku;
				showFlight = false;
				showCost = false;
				showLoad2 = false;
				showLoad = true;
				showAkku2 = false;
				showAkku = true;
				showModel = false;
			} else if (action == ActionType.Flight) {
				showFlight = true;
				showCost = false;
				showLoad2 = false;
				showLoad = false;
				showAkku = !noAkku;
				showAddAkku = false;
			} else if ((action == ActionType.FlightLoad) || (action == ActionType.LoadFlight) || (action == ActionType.FlightStore)) {
				showFlight = true;
				showCost = false;
				showLoad2 = showAkku2;
				showLoad = true;
				showAkku = true;
				showAddAkku = false;
			} else if (action == ActionType.Service) {
				showAddAkku = false;
				showFlight = false;
				showCost = true;
				showLoad2 = false;
				showLoad = false;
				showAkku2 = false;
				showAkku = false;
			} else {
				showAddAkku = false;
				showModel = false;
				showFlight = false;
				showCost = false;
				showLoad2 = false;
				showLoad = false;
				showAkku2 = false;
				showAkku = false;
			}

			// -- flights are logged with a position, so warn if there is no good fix
			if (showFlight && ((ValleVexActivity.instance.lastLocation == null) || (ValleVexActivity.instance.lastLocation.getAccuracy() > 50.0F))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.gpswarn), Toast.LENGTH_SHORT).show();
				ValleVexActivity.instance.requestLocation(true);
			}

			activity.findViewById(R.id.spActionModel).setVisibility(showModel ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.actionLayoutFlight).setVisibility(showFlight ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.actionFlighttime).setVisibility(showFlight ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.actionlayoutLoad).setVisibility(showLoad ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.actionlayoutLoad2).setVisibility(showLoad2 ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.spActionAkku).setVisibility(showAkku ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.spActionAkku2).setVisibility(showAkku2 ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.lbActionAkku2).setVisibility(showAkku2 ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.teActionCost).setVisibility(showCost ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.lbActionCost).setVisibility(showCost ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.ibAddAkku).setVisibility(showAddAkku ? View.VISIBLE : View.GONE);
			activity.findViewById(R.id.ibVorgangScan).setVisibility(showAddAkku ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
		}
	}

	// -------------------------------------------------------------------------------------------
	static void clearPendingEvent(VorgangActivity activity) {
		activity.pendingEvent = null;
	}

	// -------------------------------------------------------------------------------------------
	private void fillFilterSpinner() {
		// Rebuilds filterItems and the spinner names in parallel, then reselects selectedFilter.
		// For example, with 3 akkus and 2 models, positions 1 to 3 are akkus and 4 to 5 are
		// models.
		Spinner filterSpinner = (Spinner) findViewById(R.id.spActionFilter);
		ArrayList filterNames = new ArrayList();

		filterItems = new ArrayList();
		// The count in the "all" label is the size of the whole action list, not of any filtered
		// view.
		filterNames.add(this.getResources().getString(R.string.all) + " (" + DataStore.instance.actions.size() + ")");
		filterItems.add(null);

		int ix = 1;
		int preFilterIx = 0;
		for (Flight akku : (List<Flight>) DataStore.instance.akkus) {
			filterNames.add(akku.sequence + " " + akku.note);
			filterItems.add(akku);
			// The match is by identity (==), so if DataStore holds a different object for the same
			// akku or model, the selection falls back to position 0.
			if (akku == selectedFilter) {
				preFilterIx = ix;
			}
			ix++;
		}

		for (ModelEntity model : (List<ModelEntity>) DataStore.instance.models) {
			filterNames.add(model.number + " " + model.model);
			filterItems.add(model);
			if (model == selectedFilter) {
				preFilterIx = ix;
			}
			ix++;
		}

		ArrayAdapter aa = new ArrayAdapter(filterSpinner.getContext(), spinnerItemLayout, filterNames);
		filterSpinner.setAdapter(aa);
		filterSpinner.setSelection(preFilterIx);
	}

	/**
	 * Imports CSV lines in the same column order the export writes:
	 * Line;AkkuId;AkkuId2;ModelId;Action;Cost;Capa;Ri;Time;Loadrate;Date. Column 0 is ignored.
	 * Each parsed entry is appended to DataStore.instance.actions, and the whole list is saved
	 * once at the end. Any exception stops the loop and shows its text; entries already appended
	 * stay in memory, but saveDataInteractive is not reached.
	 */
	private void importCsv() {
		try {
			String s = Environment.getExternalStorageDirectory().getAbsolutePath();
			final String csvFileName = s + File.separator + "download" + "/" + "import" + ".csv";
			File srcFile = new File(csvFileName);
			if (!srcFile.exists()) {
				Toast.makeText(this, "File /download/import.csv not found", Toast.LENGTH_SHORT).show();
				return;
			}

			// rename to tmp before reading
			File tempFile = new File(csvFileName + ".tmp");
			// A .tmp left by an earlier import is deleted first, then the new file is imported.
			if (tempFile.exists()) {
				tempFile.delete();
			}
				// After the rename, import.csv no longer exists, so a repeated Import shows "not
				// found" until a new file is placed there.
				srcFile.renameTo(tempFile);
				// ------------- processing loop -----------------
				int lineNo = 0;
				BufferedReader inp = new BufferedReader(new InputStreamReader(new FileInputStream(csvFileName + ".tmp")));
				// This is the same SHORT/SHORT default-locale format the export uses, so a file
				// exported on the same device and locale parses back.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

				try {
					String line;
					while ((line = inp.readLine()) != null) {
						lineNo++; // 1,2,..
						if (lineNo > 1) { // discard header line

							String items[] = line.split(";");
							// A line with fewer than 11 fields ends the import at that line; lines
							// read before it are still saved.
							if (items.length < 11) {
								Toast.makeText(this, "missing parameters 9 needed", Toast.LENGTH_SHORT).show();
								break;
							}
							// Fields not present in the CSV keep whatever newAction gives them.
							LogEntry entry = DataStore.instance.newAction();
							entry.id = Integer.parseInt(items[1]);
							entry.linkedId = Integer.parseInt(items[2]);
							entry.modelId = Integer.parseInt(items[3]);
							// Must match a constant name exactly; any other text throws and ends
							// the import.
							entry.kind = ActionType.valueOf(items[4]);
							entry.cost = Double.parseDouble(items[5]);
							entry.capacity = Integer.parseInt(items[6]);
							entry.ri = Integer.parseInt(items[7]);
							entry.flightTime = Long.parseLong(items[8]);
							entry.chargeRate = Integer.parseInt(items[9]);
							entry.date = df.parse(items[10]);

							DataStore.instance.actions.add(entry);
						}
					}
				} finally {
					inp.close();
				}

				DataStore.instance.saveDataInteractive(this);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	// -------------------------------------------------------------------------------------------
	// primes the editor state by creating 1-2 LogEntries with reasonable defaults
	public final void openNewEvent(int targetAkkuId, int targetModelId, ActionType targetAction) {
		try {

			// An event needs at least one akku (not in the no-akku mode emptyState) and one model;
			// otherwise the user is sent to the akku (0) or model (1) tab.
			if ((DataStore.instance.akkus.size() == 0) && !ValleVexActivity.instance.emptyState) {
				Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.minoneakku), Toast.LENGTH_SHORT).show();
				ValleVexActivity.tabHost.setCurrentTab(0);
				return;
			}
			if (DataStore.instance.models.size() == 0) {
				Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.minonemodel), Toast.LENGTH_SHORT).show();
				ValleVexActivity.tabHost.setCurrentTab(1);
				return;
			}

			// load the mask
			savedTab = ValleVexActivity.tabHost.getCurrentTab();
			ValleVexActivity.tabHost.setCurrentTab(2);
			// A call that targets an akku or a model always starts a new event, even if a list
			// entry was picked.
			if ((targetAkkuId > 0) || (targetModelId > 0)) {
				pendingEvent = null; // consume anyway
			}
			editing = true;

			ValleVexActivity.setScanPanelVisible(false);
			setContentView(R.layout.newvorgang);

			// event2 only carries the capacity, charge rate and Ri presets for the linked akku; it
			// feeds the second-akku sliders and is never stored here.
			final LogEntry event2 = DataStore.instance.newAction();
			// When an entry is being edited, none of the presets below apply and the form shows
			// its stored values.
			final LogEntry event = pendingEvent != null ? pendingEvent : DataStore.instance.newAction();
			// -- preset parameters if it's a new call
			if (pendingEvent == null) {
				event.modelId = targetModelId;
				event.kind = targetAction;
				event.id = targetAkkuId;
				event.linkedId = 0;

				if (targetAkkuId > 0) {
					// Every flight in the list is checked, and later matches overwrite earlier
					// ones, so the last flight with this akku wins. If the akku was the linked
					// one, the pair is swapped. For example, target 7 with a flight of id 3 linked
					// to 7 gives id 7 and linkedId 3.
					if ((targetAction == ActionType.Flight) || (targetAction == ActionType.FlightLoad) || (targetAction == ActionType.LoadFlight)
							|| (targetAction == ActionType.FlightStore)) {
						// -- if it's a Flight akku1=>akku2
						for (LogEntry action : (List<LogEntry>) DataStore.instance.actions) {
							if (action.kind == ActionType.Flight) {
								if (targetAkkuId == action.id) {
									event.id = action.id;
									event.linkedId = action.linkedId;
									event.modelId = action.modelId;
								} else {
									// -- if it's a Flight akku2=>akku1
									if (targetAkkuId == action.linkedId) {
										event.linkedId = action.id;
										event.id = action.linkedId;
										event.modelId = action.modelId;
									}
								}
							}
						}
					}
				}
				// This runs after the akku branch and overrides it: the last flight with this
				// model supplies both akkus and the flight time.
				if (targetModelId > 0) {
					if (targetAction == ActionType.Flight) {
						// -- if it's a Flight akku1=>akku2
						for (LogEntry action : (List<LogEntry>) DataStore.instance.actions) {
							if ((action.modelId == targetModelId) && (action.kind == ActionType.Flight)) {
								event.id = action.id;
								event.linkedId = action.linkedId;
								event.modelId = action.modelId;
								event.flightTime = action.flightTime;
							}
						}
					}
				}

				// -- preset last used flighttime
				for (LogEntry action : (List<LogEntry>) DataStore.instance.actions) {
					// The flight time comes from the last flight of the now-chosen model.
					// Capacity, charge rate and Ri come from the last action of the matching
					// battery kind for each akku: Discharge for Discharge; Load for Load,
					// LoadFlight and FlightLoad; Store for Store and FlightStore.
					if ((action.kind == ActionType.Flight) && (event.modelId == action.modelId)) {
						event.flightTime = action.flightTime;
					}
					boolean doCapa = false;
					// -- preset capacity values
					if ((action.kind == ActionType.Discharge))
						if (targetAction == ActionType.Discharge)
							doCapa = true;
					if ((action.kind == ActionType.Load))
						if (targetAction == ActionType.Load)
							doCapa = true;
					if ((action.kind == ActionType.Load))
						if (targetAction == ActionType.LoadFlight)
							doCapa = true;
					if ((action.kind == ActionType.Load))
						if (targetAction == ActionType.FlightLoad)
							doCapa = true;
					if ((action.kind == ActionType.Store))
						if (targetAction == ActionType.Store)
							doCapa = true;
					if ((action.kind == ActionType.Store))
						if (targetAction == ActionType.FlightStore)
							doCapa = true;
					if (doCapa) {
						if (event.id == action.id) {
							event.capacity = action.capacity;
							event.chargeRate = action.chargeRate;
							event.ri = action.ri;
						}
						if (event.linkedId == action.id) {
							event2.capacity = action.capacity;
							event2.chargeRate = action.chargeRate;
							event2.ri = action.ri;
						}
					}
				}
			}

			// -- establish default values for flight time, capacity and load rate
			if (pendingEvent == null) {
				if (event.flightTime <= 0) {
					// The flight time is in seconds; 300 gives "05:00" in the editor.
					event.flightTime = 300;
				}
				// Missing values come from akku.group. The first akku's capacity gets 70% of it,
				// truncated by the cast, while the linked akku gets the full value. For example,
				// group 1000 gives charge rate 1000 and capacity 700 for akku 1.
				if ((event.capacity <= 0) || (event.chargeRate <= 0)) {
					Flight akku = DataStore.instance.findAkku(event.id);
					if (akku != null) {
						if (event.chargeRate <= 0)
							event.chargeRate = akku.group;
						if (event.capacity <= 0)
							event.capacity = (int) (akku.group * 0.7);
					}
				}
				if ((event2.capacity <= 0) || (event2.chargeRate <= 0)) {
					Flight akku = DataStore.instance.findAkku(event.linkedId);
					if (akku != null) {
						if (event2.chargeRate <= 0)
							event2.chargeRate = akku.group;
						if (event2.capacity <= 0)
							event2.capacity = akku.group;
					}
				}
			}

			// --------------------- MODEL SPINNER -----------------------------
			modelIds = new ArrayList();
			ArrayList modelLabels = new ArrayList();
			int modelIx = 0, modelPar = 0;
			// Inactive models never enter modelIds, so the model spinner cannot select them.
			for (ModelEntity model : (List<ModelEntity>) DataStore.instance.models) {
				// Only active models are listed; if event.modelId is not among them, the first is
				// preselected.
				if (model.active) {
					modelLabels.add(model.number + " " + model.model);
					modelIds.add(model.number);
					if (event.modelId == model.number) {
						modelPar = modelIx;
					}
					modelIx++;
				}
			}
			final Spinner modelSpinner = (Spinner) findViewById(R.id.spActionModel);
			ArrayAdapter adapter = new ArrayAdapter(modelSpinner.getContext(), spinnerItemLayout, modelLabels);
			modelSpinner.setAdapter(adapter);
			modelSpinner.setSelection(modelPar);
			modelSpinner.setOnItemSelectedListener(new VorgangSelectedListener(this));

			// -----------------------------------------------------------------------------
			// -------------------------------AKKU SPINNER----------------------------------
			// -----------------------------------------------------------------------------
			this.akkuIds = new ArrayList();
			this.akkuLabels = new ArrayList();
			int akkuix = 0, akkuPreset = 0, akkuPreset2 = 0;
			for (Flight akku : (List<Flight>) DataStore.instance.akkus) {
				if (akku.active) {
					akkuLabels.add(akku.sequence + " " + akku.note);
					akkuIds.add(akku.sequence);
					if (event.id == akku.sequence) {
						akkuPreset = akkuix;
					}
					if (event.linkedId == akku.sequence) {
						akkuPreset2 = akkuix;
					}
					akkuix++;
				}
			}
			// Sentinel "-" with id 0 is always the last position; selectScannedInSpinners treats
			// position size() - 1 as an empty slot.
			akkuIds.add(0);
			akkuLabels.add("-");

			// akku1 spinner start
			final Spinner akkuSpinner = (Spinner) findViewById(R.id.spActionAkku);
			ArrayAdapter aa = new ArrayAdapter(akkuSpinner.getContext(), spinnerItemLayout, akkuLabels);
			akkuSpinner.setAdapter(aa);
			akkuSpinner.setSelection(akkuPreset);
			akkuSpinner.setOnItemSelectedListener(new VorgangNoopSelectedListener(this));

			// -----------------------------------------------------------------------------
			// -----------------------------add spinner button-----------------------------
			// -----------------------------------------------------------------------------

			ImageButton ibAddAkku = (ImageButton) findViewById(R.id.ibAddAkku);
			ibAddAkku.setOnClickListener(new VorgangAddSpinnerClickListener(this));

			ImageButton ibVorgangScan = (ImageButton) findViewById(R.id.ibVorgangScan);
			ibVorgangScan.setOnClickListener(new VorgangResetClickListener(this));

			// -----------------------------------------------------------------------------
			// ---------------------------------AKKU2 SPINNER-------------------------------
			// -----------------------------------------------------------------------------
			// akku2 spinner start
			final Spinner akkuSpinner2 = (Spinner) findViewById(R.id.spActionAkku2);
			ArrayAdapter aa2 = new ArrayAdapter(akkuSpinner2.getContext(), spinnerItemLayout, akkuLabels);
			akkuSpinner2.setAdapter(aa2);
			akkuSpinner2.setSelection(akkuPreset2);
			akkuSpinner2.setOnItemSelectedListener(new VorgangNoopItemSelectedListener(this));

			this.actionTypes = new ArrayList();
			ArrayList actionLabels = new ArrayList();

			// -----------------------------------------------------------------------------
			// ----------------------------------SLIDER ATTACH------------------------------
			// -----------------------------------------------------------------------------

			// ----------- loadrate -----------------------

			final SeekBar sbLoadrate = (SeekBar) findViewById(R.id.sbLoadrate);
			// Each slider starts from the preset or stored value, and syncProgress runs after its
			// listener is attached. The second-akku sliders take their values from event2.
			loadRate1Slider = new ProgressController(this, sbLoadrate, event.chargeRate, 50);
			sbLoadrate.setOnSeekBarChangeListener(new VorgangLoadrateSeekListener(this));
			loadRate1Slider.syncProgress();

			// ----------- loadrate2 -----------------------

			final SeekBar sbLoadrate2 = (SeekBar) findViewById(R.id.sbLoadrate2);
			loadRate2Slider = new ProgressController(this, sbLoadrate2, event2.chargeRate, 50);
			sbLoadrate2.setOnSeekBarChangeListener(new VorgangLoadrate2SeekListener(this));
			loadRate2Slider.syncProgress();

			// -------------- flighttime ----------------------------------------------
			final SeekBar sbFlighttime = (SeekBar) findViewById(R.id.sbActionFlighttime);
			// The flight time is a long number of seconds and is narrowed to int for the slider.
			flightTimeSlider = new ProgressController(this, sbFlighttime, (int) event.flightTime, 5);
			sbFlighttime.setOnSeekBarChangeListener(new VorgangFlightTimeSeekListener(this));
			flightTimeSlider.syncProgress();

			// -------------------capacity 1 ----------------------------------------
			final SeekBar sbCapacity = (SeekBar) findViewById(R.id.sbCapa);
			capa1Slider = new ProgressController(this, sbCapacity, event.capacity, 10);
			sbCapacity.setOnSeekBarChangeListener(new VorgangCapaSeekListener(this));
			capa1Slider.syncProgress();

			// -------------------capacity 2 ----------------------------------------
			final SeekBar sbCapacity2 = (SeekBar) findViewById(R.id.sbCapa2);
			capa2Slider = new ProgressController(this, sbCapacity2, event2.capacity, 10);
			sbCapacity2.setOnSeekBarChangeListener(new CapacitySeekListener(this));
			capa2Slider.syncProgress();

			// -------------------internal resistance 1 -----------------------------
			final SeekBar sbActionRi = (SeekBar) findViewById(R.id.sbActionRi);
			ri1Slider = new ProgressController(this, sbActionRi, event.ri, 1);
			sbActionRi.setOnSeekBarChangeListener(new ActionRiSeekListener(this));
			ri1Slider.syncProgress();

			// -------------------internal resistance 2 ----------------------------------------
			final SeekBar sbActionRi2 = (SeekBar) findViewById(R.id.sbActionRi2);
			ri2Slider = new ProgressController(this, sbActionRi2, event2.ri, 1);
			sbActionRi2.setOnSeekBarChangeListener(new ActionRi2SeekListener(this));
			ri2Slider.syncProgress();

			// -----------------------------------------------------------------------------
			// -------------------------------ACTION SPINNER --------------------------------
			// -----------------------------------------------------------------------------

			int actionix = 0, actionPreset = 0;

			// In emptyState, Discharge, Store and Load are offered only when the entry being
			// edited already has that kind, so its kind stays selectable. For example, a new event
			// in emptyState offers just Flight and Service.
			if ((!ValleVexActivity.instance.emptyState) || ((pendingEvent != null) && (pendingEvent.kind == ActionType.Discharge))) {
				actionTypes.add(ActionType.Discharge);
				actionLabels.add(this.getResources().getString(R.string.discharge));
			}

			// ----------------------- flight/load----------------------------------------
			actionTypes.add(ActionType.Flight);
			actionLabels.add(this.getResources().getString(R.string.flight));

			if ((!ValleVexActivity.instance.emptyState) || ((pendingEvent != null) && (pendingEvent.kind == ActionType.Store))) {
				actionTypes.add(ActionType.Store);
				actionLabels.add(this.getResources().getString(R.string.store));
			}
			if ((!ValleVexActivity.instance.emptyState) || ((pendingEvent != null) && (pendingEvent.kind == ActionType.Load))) {
				actionTypes.add(ActionType.Load);
				actionLabels.add(this.getResources().getString(R.string.load));
			}
			actionTypes.add(ActionType.Service);
			actionLabels.add(this.getResources().getString(R.string.service));

			// The combined flight actions exist only while creating, so an edited entry cannot
			// switch into one.
			if ((pendingEvent == null) && (!ValleVexActivity.instance.emptyState)) { // mixed actions only for a new event
				actionTypes.add(ActionType.FlightLoad);
				actionLabels.add(this.getResources().getString(R.string.flightload));

				actionTypes.add(ActionType.LoadFlight);
				actionLabels.add(this.getResources().getString(R.string.loadflight));

				actionTypes.add(ActionType.FlightStore);
				actionLabels.add(this.getResources().getString(R.string.flightstore));
			}

			// -- now match the type from enum/list
			for (Object action : this.actionTypes) {
				if ((ActionType) action == event.kind) {
					actionPreset = actionix;
				}
				actionix++;
			}

			final Spinner actionSpinner = (Spinner) findViewById(R.id.spAction);
			ArrayAdapter aa4 = new ArrayAdapter(actionSpinner.getContext(), spinnerItemLayout, actionLabels);
			actionSpinner.setAdapter(aa4);
			actionSpinner.setSelection(actionPreset);
			actionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

			// element
			final EditText teCapa = (EditText) findViewById(R.id.teCapa);
			teCapa.setText("" + event.capacity);

			((EditText) findViewById(R.id.teActionRi)).setText("" + event.ri);

			((EditText) findViewById(R.id.teLoadrate)).setText("" + event.chargeRate);

			((EditText) findViewById(R.id.teActionRemark)).setText(event.note);

			((EditText) findViewById(R.id.teActionCost)).setText("" + event.cost);

			// ---------- DATUM --------------------
			final DateFormat dtf = DateFormat.getDateInstance(DateFormat.SHORT);
			((EditText) findViewById(R.id.teActionDate)).setText(dtf.format(event.date));

			final DateFormat ttf = DateFormat.getTimeInstance(DateFormat.SHORT);
			((EditText) findViewById(R.id.teActionTime)).setText(ttf.format(event.date));

			// Seconds become milliseconds and are formatted in GMT, so no zone offset shifts the
			// minutes. For example, 300 shows 05:00, and 3725 shows 02:05 because hours are not
			// part of the pattern.
			final DateFormat ftf = new SimpleDateFormat("mm:ss");
			ftf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(event.flightTime * 1000);
			((EditText) findViewById(R.id.teFlighttime)).setText(ftf.format(cal.getTime()));

			Button buttonSave = (Button) findViewById(R.id.btSavenewakku);
			buttonSave.setOnClickListener(new SaveActionClickListener(this));
			Button buttonCancel = (Button) findViewById(R.id.btCancelnewakku);
			buttonCancel.setOnClickListener(new VorgangTabListener(this));

		} catch (Exception e) {
			// Any failure while building the form shows the exception and returns to the list
			// layout.
			Toast.makeText(this, e.toString() + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
			showEventList();
			return;
		}
	}

	// ---------------------------- LIST

	protected final void showEventMenu(View view) {
		// The row view is a BatteryView carrying its entry. pendingEvent is set before the dialog
		// opens so the dialog's listener works on that entry.
		BatteryView but = (BatteryView) view;
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(this.getResources().getString(R.string.akkuevent) + but.entry.id);
		pendingEvent = but.entry;
		builder.setItems(this.getResources().getStringArray(R.array.akkuevents), new VorgangDeleteDialogListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	};

	// -------------------------------------------------------------------------------------------
	public static VorgangActivity getInstance() {
		return instance;
	}

	/**
	 * reset=true forces a rebuild. Either way, the rebuild runs only while resumed and not
	 * editing; otherwise it stays pending. A non-reset rebuild also refills the filter spinner,
	 * because data may have changed.
	 */
	public final void refreshEventList(boolean reset) {
		if (reset) {
			refreshPending = true;
		}

		if (refreshPending) {
			if (resumed && !editing) {
				refreshPending = false;
				if (selectedFilter != null) {
					findViewById(R.id.btNewact).setVisibility(View.VISIBLE);  // prefiltered
				} else {
					findViewById(R.id.btNewact).setVisibility(View.GONE); // unfiltered
				}

				if (!reset) { // means building filterspinner
					fillFilterSpinner();
				}

				TableLayout tl = (TableLayout) findViewById(R.id.actionItems);
				tl.removeAllViews();

				int eventCount = 0;
				String dt1 = "";

				// The walk runs from the last list entry to the first, so the most recently
				// appended entries appear at the top.
				for (int i = DataStore.instance.actions.size() - 1; i >= 0; i--) {
					LogEntry entry = DataStore.instance.actions.get(i);
					if (selectedFilter != null) {
						// An akku filter matches the akku in either slot. A model filter also
						// drops every kind except Flight and Service.
						if (selectedFilter instanceof Flight) {
							if ((entry.id != ((Flight) selectedFilter).sequence) && (entry.linkedId != ((Flight) selectedFilter).sequence)) {
								continue;
							}
						} else {
							if (selectedFilter instanceof ModelEntity) {
								if ((entry.kind != ActionType.Flight) && (entry.kind != ActionType.Service)) {
									continue;
								}
								if (entry.modelId != ((ModelEntity) selectedFilter).number) {
									continue;
								}
							}
						}
					}

					eventCount++;
					// eventCount counts every entry that passes the filter, 1-based, but rows are
					// built only for pageOffset < eventCount <= pageOffset + 20; with pageOffset
					// 0 that is entries 1 through 20, with 20 entries 21 through 40.
					if ((eventCount <= pageOffset) || (eventCount > pageOffset + 20)) {
						continue; // don't bother generating screen elements since not visible
					}

					BatteryView b1 = new BatteryView(this, this, entry, true);
					if (entry.linkedId > 0) {
						b1.setText("" + entry.id);
					} else {
						b1.setText("" + entry.id);
					}
					b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty64));
					b1.setPadding(4, 0, 4, 4);

					// -- rows containing date stamps
					String dt = DateFormat.getDateInstance().format(entry.date);
					// A date row is inserted whenever the formatted day differs from the previous
					// shown row. dt1 starts empty, so the first shown row always gets one.
					if (!dt.equals(dt1)) {
						dt1 = dt;
						TextView ts = new SplitterView(this, this);
						ts.setText(dt);
						ts.setPadding(0, 3, 0, 1);
						ts.setGravity(Gravity.RIGHT);
						tl.addView(ts);
					}

					// The second cell starts with the time. Discharge, Load and Store add capacity
					// and Ri only when positive, Flight adds the model name and mm:ss, and Service
					// adds the model name, cost and the default locale's currency symbol.
					String info = DateFormat.getTimeInstance(DateFormat.SHORT).format(entry.date) + " ";
					if (entry.kind == ActionType.Discharge) {
						if (entry.capacity > 0) {
							info += entry.capacity + "mAh";
						}
						if (entry.ri > 0) {
							info += " Ri:" + entry.ri;
						}
					} else
					{
					if (entry.kind == ActionType.Flight) {
						SimpleDateFormat ftf = new SimpleDateFormat("mm:ss");
						ftf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(entry.flightTime * 1000);
						info += " " + DataStore.instance.getModelName(entry.modelId) + " " + ftf.format(cal.getTime());
					} else
					{
					if (entry.kind == ActionType.Service) {
						info += " " + DataStore.instance.getModelName(entry.modelId) + " " + entry.cost
								+ Currency.getInstance(Locale.getDefault()).getSymbol();

					} else
					{
					if (entry.kind == ActionType.Load) {
						if (entry.capacity > 0) {
							info += entry.capacity + "mAh";
						}

						if (entry.ri > 0) {
							info += " Ri:" + entry.ri;
						}
					} else
					{
					if (entry.kind == ActionType.Store) {
						if (entry.capacity > 0) {
							info += entry.capacity + "mAh";
						}

						if (entry.ri > 0) {
							info += " Ri:" + entry.ri;
						}
					}
					}
					}
					}
					}

					// The akku lines and the note follow on separate lines when present.
					if (entry.id > 0) {
						info += "\n" + entry.id + " " + DataStore.instance.getAkkuDescription(entry.id);
					}
					if (entry.linkedId > 0) {
						info += "\n" + entry.linkedId + " " + DataStore.instance.getAkkuDescription(entry.linkedId);
					}
					if (entry.note.length() != 0) {
						info += "\n" + entry.note;
					}

					BatteryView b2 = new BatteryView(this, this, entry, false);
					b2.setText(info);
					b2.setPadding(4, 0, 8, 4);

					TableRow tr = new TableRow(this);
					tr.addView(b1);
					tr.addView(b2);

					tl.addView(tr);

					b1.setOnClickListener(new VorgangViewClickListener(this));
					b2.setOnClickListener(new VorgangHelpClickListener(this));
				}

				LinearLayout pager = (LinearLayout) findViewById(R.id.actionPaging);
				// The pager is hidden only on the first page with fewer than 20 matches; exactly
				// 20 on page 0 still shows it.
				if ((pageOffset == 0) && (eventCount < 20)) {
					pager.setVisibility(View.GONE);
				} else {
					pager.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	// -------------------------------------------------------------------------------------------
	public final void showEventList() {
		// Returns from the editor or builds the list at start. It wires the list controls, refills
		// the filter spinner and forces a rebuild. From onCreate, resumed is still false, so the
		// rows wait for onResume.
		try {
			ValleVexActivity.setScanPanelVisible(true);
			editing = false;
			this.setContentView(R.layout.vorgang);

			// keep the soft keyboard hidden
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			ImageButton buttonNew = (ImageButton) findViewById(R.id.btNewact);
			buttonNew.setOnClickListener(new ActionTypeClickListener(this));

			Button buttonPageNext = (Button) findViewById(R.id.btPageNext);
			buttonPageNext.setOnClickListener(new TimeStepClickListener(this));

			Button buttonPagePrev = (Button) findViewById(R.id.btPagePrev);
			buttonPagePrev.setOnClickListener(new VorgangPrevPageListener(this));

			Spinner filterSpinner = (Spinner) findViewById(R.id.spActionFilter);
			fillFilterSpinner();
			filterSpinner.setOnItemSelectedListener(new VorgangSelectionListener(this));

			refreshEventList(true);
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// -------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// In the editor, back discards the form and restores the earlier tab. In the list, back
		// first leaves demo mode before the default behaviour runs.
		if (editing) {
			showEventList();
			ValleVexActivity.tabHost.setCurrentTab(savedTab);
		} else {
			if (ValleVexActivity.instance.demoMode) {
				ValleVexActivity.instance.disableDemo();
			} else {
				super.onBackPressed();
			};
		}
	}

	// -------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance is set before showEventList so static callers can reach this activity at once.
		instance = this;
		showEventList();
	}

	// -- options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids set here are the cases handled in onOptionsItemSelected. Import appears
		// only when proUnlocked; otherwise the Ad-free item is shown.
		menu.add(0, 1, 0, "Scan");
		menu.add(0, 2, 0, "Excel Export");

		menu.add(0, 5, 0, "norm.slider");
		menu.add(0, 4, 0, "slow slider");

		MenuItem help = menu.add(0, 0, 0, "");
		help.setIcon(R.drawable.help);

		if (ValleVexActivity.instance.proUnlocked) {
			menu.add(0, 9, 0, "Import");
		} else {
			menu.add(0, 10, 0, "Ad-free");
		};

		return true;
	}

	// -- action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iid = item.getItemId();
		switch (iid) {
			case 0:
				ValleVexActivity.instance.openOnlineHelp();
				break;
			case 1: // Scanner install
				ValleVexActivity.instance.startScan();
				break;
			case 2: // CSV export
				try {
					// Writes download/events.csv under external storage: a header line, then one
					// line per action in list order numbered from 1, with CRLF endings. The date
					// uses the same format that importCsv parses.
					String s = Environment.getExternalStorageDirectory().getAbsolutePath();
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
					File path = new File(s + File.separator + "download");
					path.mkdirs();
					final String fileName = s + "/download/" + "events" + ".csv";
					File myFile = new File(fileName);
					if (myFile.exists()) {
						myFile.delete();
					}
					FileWriter f = new FileWriter(fileName, false);
					PrintWriter pw = new PrintWriter(f);
					pw.print("Line;AkkuId;AkkuId2;ModelId;Action;Cost;Capa;Ri;Time;Loadrate;Date");
					pw.print("\r\n");
					int lineNo = 0;
					for (LogEntry e : (List<LogEntry>) DataStore.instance.actions) {
						lineNo++;
						pw.print(lineNo + ";" + e.id + ";" + e.linkedId + ";" + e.modelId + ";" + e.kind.toString() + ";" + e.cost + ";" + e.capacity
								+ ";" + e.ri + ";" + e.flightTime + ";" + e.chargeRate + ";" + df.format(e.date));
						pw.print("\r\n");
					}
					pw.close();
					Toast.makeText(this, fileName + " written ok", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, e.toString() + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
				};
				break;
			case 4: // slow sliders
				// Only sets the shared flag on ValleVexActivity.instance; the toast says it
				// applies to the next events.
				ValleVexActivity.instance.lowResSlider = true;
				Toast.makeText(this, "Slow speed sliders for the next events", Toast.LENGTH_LONG).show();
				break;
			case 5: // norm sliders
				ValleVexActivity.instance.lowResSlider = false;
				Toast.makeText(this, "Normal speed sliders for the next events", Toast.LENGTH_LONG).show();
				break;
			case 9: // import download/import.csv
				importCsv();
				break;
			case 10:
				ValleVexActivity.instance.showSupportDialog();
				break;
		}
		return true;
	};

	@Override
	public void onPause() {
		super.onPause();
		// Clearing resumed holds back list rebuilds until onResume.
		resumed = false;
	};

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Runs any rebuild requested while paused, including the filter spinner refill.
		refreshEventList(false);
	}

	/**
	 * In the editor, the scanned akku goes into the first visible akku spinner that still shows
	 * the "-" sentinel: akku 1, then akku 2, then the extra spinners in llParalellakkus. For
	 * example, with akkuIds [4, 9, 0] and a scan of 9, a spinner at position 2 moves to position
	 * 1. Outside the editor, the filter is set to the scanned akku or model instead.
	 */
	static public void selectScannedInSpinners(int targetAkkuId, int targetModelId) {
		if (instance != null) {
			if (instance.editing) {
				VorgangActivity inst = instance;
				try {
					int akkuIndex = -1;
					if (targetAkkuId > 0) {
						for (int i = 0; i < inst.akkuIds.size(); i++) {
							if (((Integer) inst.akkuIds.get(i)).intValue() == targetAkkuId) {
								akkuIndex = i;
								break;
							}
						}
					}
					if (akkuIndex >= 0) {
						Spinner sp = (Spinner) inst.findViewById(R.id.spActionAkku);
						if ((sp != null) && (sp.getVisibility() == View.VISIBLE)) {
							if (sp.getSelectedItemPosition() == inst.akkuIds.size() - 1) {
								sp.setSelection(akkuIndex);
								return;
							}
						}
						if ((sp != null) && (sp.getVisibility() == View.VISIBLE)) {
							sp.getSelectedItemPosition();
						}

						sp = (Spinner) inst.findViewById(R.id.spActionAkku2);
						if ((sp != null) && (sp.getVisibility() == View.VISIBLE)) {
							if (sp.getSelectedItemPosition() == inst.akkuIds.size() - 1) {
								sp.setSelection(akkuIndex);
								return;
							}
						}
						if ((sp != null) && (sp.getVisibility() == View.VISIBLE)) {
							// If akku 2 already shows the scanned akku, no further spinner is
							// filled.
							if (sp.getSelectedItemPosition() == akkuIndex) {
								return;
							}
						}
						// Every child here is cast to Spinner; any failure falls into the catch
						// below and changes nothing more.
						LinearLayout ll = (LinearLayout) inst.findViewById(R.id.llParalellakkus);
						for (int i = 0; i < ll.getChildCount(); i++) {
							Spinner child = (Spinner) ll.getChildAt(i);
							if ((child != null) && (child.getVisibility() == View.VISIBLE)) {
								if (child.getSelectedItemPosition() == inst.akkuIds.size() - 1) {
									child.setSelection(akkuIndex);
									return;
								}
							}
							if ((child != null) && (child.getVisibility() == View.VISIBLE)) {
								child.getSelectedItemPosition();
							}
						}
					}
				} catch (Exception e) {
					// silent catch
				}
			} else {
				VorgangActivity inst = instance;
				Spinner sp = (Spinner) inst.findViewById(R.id.spActionFilter);
				if (sp != null) {
					int ix = 0;
					// The first matching filter item wins. Akkus come before models in
					// filterItems, so when both ids are given, a matching akku is selected first.
					for (Object obj : inst.filterItems) {
						if (targetAkkuId > 0)
							if (obj instanceof Flight)
								if (((Flight) obj).sequence == targetAkkuId) {
									sp.setSelection(ix);
									return;
								}
						if (targetModelId > 0)
							if (obj instanceof ModelEntity)
								if (((ModelEntity) obj).number == targetModelId) {
									sp.setSelection(ix);
									return;
								}
						ix++;
					}
				}
			}
		}
	}

}
