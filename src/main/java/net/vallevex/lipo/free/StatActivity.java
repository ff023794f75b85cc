/*
 * Shows the statistics screen: the spinner position picks a statistic type, and refreshData turns
 * the akkus, models and action log in DataStore into line or stacked series on an XYPlot. Types 0
 * to 3 draw one series per akku, 8 to 10 one per model, and 4 to 7 stacked per-day or per-week
 * totals per model. refreshData also sets viewStart, viewEnd and the min/max limits, which
 * onTouch, panView, zoom and clampView then use to pan and zoom the domain. seriesLabels and
 * seriesVisible are shared with the selection dialog, and saveChart writes the plot as a JPEG and
 * its values as a CSV file.
 */
package net.vallevex.lipo.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// The StatActivity class includes all code related to the statistics screen
public class StatActivity extends Activity implements View.OnTouchListener
{
 	/**
 	 * Set in onCreate, so it points at the most recently created screen.
 	 */
 	private static StatActivity instance;
 	
	/**
	 * Spinner position whose labels and visibility were last built; -1 forces refreshData to
	 * rebuild them, and onResume and the error path both set it.
	 */
	private int selectedType = -1;
	XYPlot plot;
	
	private final double step = 0.1;
	
	 /**
	  * Only the x coordinates are used as the visible domain; both stay null until refreshData
	  * runs, and onTouch catches and toasts any failure before that.
	  */
	 private PointF viewStart;
	 private PointF viewEnd;
	 
	 /**
	  * clampView keeps the start inside [minStart, maxStart] and the end inside [minEnd, maxEnd].
	  */
	 private float minStart;
	 private float maxStart;
	 private float minEnd;
	 private float maxEnd;
	 /**
	  * Smallest allowed domain width; clampView widens narrower views by moving the end.
	  */
	 private double minSpan;
	 private PointF lastTouch;

	 
	 // zooming
	    private float pinchSpan;
	    /**
	     * 0 means idle, 1 a one-finger drag, 2 a two-finger pinch.
	     */
	    private int touchMode;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.stat);
	        instance = this;
	        
	        // hook the spinner selection
			Spinner s = (Spinner)findViewById(R.id.btStatSpinner);
	        // The position in this array is the statistic type number that refreshData switches
	        // on.
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	        		s.getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.stattype));
	        
			s.setAdapter(adapter);
	        s.setOnItemSelectedListener(new StatSpinnerListener(this));
	                    
	        // Restores the statistic type that refreshData last stored in lastStat.
	        s.setSelection(ValleVexActivity.instance.lastStat);
	        
			this.findViewById(R.id.btStatSeries).setOnClickListener(new SeriesDialogClickListener(this));
			this.findViewById(R.id.btStatSave).setOnClickListener(new StatRefreshClickListener(this));

			plot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
			plot.setOnTouchListener(this);

			// configure plot
			plot.getGraphWidget().setTicksPerRangeLabel(2);
			plot.getGraphWidget().setTicksPerDomainLabel(2);
			// Domain values are series indexes, so they are shown without decimals.
			plot.getGraphWidget().setDomainValueFormat(new DecimalFormat("#####"));
			plot.getGraphWidget().setRangeLabelWidth(41);

			plot.setTitle("");
			plot.setDomainLabel("");
			
			plot.setMarkupEnabled(false);
	    }
	    
	    /**
	     * Distance in pixels between the first two pointers; if reading them throws, the exception
	     * is swallowed and 0 is returned.
	     */
	    private static float spacing(MotionEvent event) {
	    	float f=0;
	    	try {
		        float x = event.getX(0) - event.getX(1);
		        float y = event.getY(0) - event.getY(1);
		        f = FloatMath.sqrt(x * x + y * y); 
	    	} catch (Exception e) {}
	    	return f;
	    	
	    }
	    
	    /**
	     * Rescales the domain around its midpoint without clamping. Example: 0..10 with scale 1.2
	     * gives midpoint 5 and offset 6, so -1..11; a scale below 1 narrows it.
	     */
	    private void zoom(float scale) {
	        float domainSpan = viewEnd.x - viewStart.x;
	        float domainMidPoint = viewEnd.x - domainSpan / 2.0f;
	        float offset = domainSpan * scale / 2.0f;
	        viewStart.x = domainMidPoint - offset;
	        viewEnd.x = domainMidPoint + offset;
	    }
	    
	    @Override
	    public void onBackPressed() {
	    	// In demo mode back leaves demo mode instead of closing the screen.
	    	if (ValleVexActivity.instance.demoMode)
	    		ValleVexActivity.instance.disableDemo();
	    	else
	    		super.onBackPressed();
	    }
	  
	    /**
	     * refreshData resets this to 0 and addSeries increments before choosing, so series get
	     * red, blue, yellow, cyan, violet, grey, then green, then red again.
	     */
	    private int colorIndex = 0;
	    private void addSeries(SimpleXYSeries serie, boolean filled) {
	    	int color = 0;
	    	colorIndex++;
	    	if (colorIndex > 6)
	    		colorIndex = 0;
	    	
			switch (colorIndex)
	    	{
	    		case 0: color = Color.rgb(0, 200, 0); break;		// green
	    		case 1: color = Color.rgb(200, 0, 0); break;		// red
	    		case 2: color = Color.rgb(0, 0, 200); break;		// blue
	    		case 3: color = Color.rgb(200, 200, 0); break;		// yellow
	    		case 4: color = Color.rgb(0, 200, 200); break;		// cyan
	    		case 5: color = Color.rgb(200, 0, 200); break;		// violet
	    		default: color = Color.rgb(200, 200, 200); break;	// grey
	    	}
										

			if (!filled) {
				// Unfilled series use a fully transparent copy of the line colour as the third
				// colour.
				int color2 =Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));

				plot.addSeries(serie,
						new LineAndPointFormatter(color, color, color2, null));
			} else {
				// Filled series, used for the stacked charts, use the colour divided by 1.4 as the
				// third colour. Example: 200 becomes 142.
				int color2 =Color.rgb((int)(Color.red(color) / 1.4), 
						(int) (Color.green(color)/ 1.4),
						(int) (Color.blue(color)/ 1.4));

				plot.addSeries(serie,
						new LineAndPointFormatter(color, color, color2, null));
				
			}
		}

	    // saves the diagram as a picture and its values as a csv file
	    static void saveChart(StatActivity activity) {
	    	// Any failure in either file is caught at the end and shown as a toast.
	    	try {
	    		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
	    		new File(root + File.separator + "Pictures").mkdirs();
	    		Spinner spinner = (Spinner) activity.findViewById(R.id.btStatSpinner);
	    		String name;
	    		// Slashes and dots in the statistic name are replaced so the name does not add
	    		// path parts; note the space kept before each extension.
	    		if (spinner != null)
	    			name = spinner.getSelectedItem().toString().replace('/', '-').replace('.', ' ');
	    		else
	    			name = "rclipolog";
	    		String picturePath = root + "/Pictures/" + name + " .jpg";
	    		File picture = new File(picturePath);
	    		if (picture.exists())
	    			picture.delete();

	    		// The bitmap is copied from the drawing cache before the cache is turned off
	    		// again.
	    		activity.plot.setDrawingCacheEnabled(true);
	    		int width = activity.plot.getWidth();
	    		int height = activity.plot.getHeight();
	    		activity.plot.measure(width, height);
	    		Bitmap bitmap = Bitmap.createBitmap(activity.plot.getDrawingCache());
	    		activity.plot.setDrawingCacheEnabled(false);
	    		FileOutputStream out = new FileOutputStream(picturePath, false);
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	    		out.close();
	    		Toast.makeText(activity, activity.getResources().getString(R.string.saveok) + "\n" + picturePath,
	    				Toast.LENGTH_LONG).show();
	    		new StatMediaScanner(activity, picturePath);

	    		new File(root + File.separator + "download").mkdirs();
	    		String csvPath = root + "/download/" + name + " .csv";
	    		File csv = new File(csvPath);
	    		if (csv.exists())
	    			csv.delete();
	    		FileWriter fileWriter = new FileWriter(csvPath, false);
	    		PrintWriter writer = new PrintWriter(fileWriter);

	    		// header line with the series titles
	    		writer.print("Line");
	    		// The header starts with "Line" and lists each series title in plot order,
	    		// separated by semicolons.
	    		Iterator titleIterator = activity.plot.getSeriesSet().iterator();
	    		while (titleIterator.hasNext())
	    			writer.print(";" + ((XYSeries) titleIterator.next()).getTitle());
	    		writer.print("\r\n");

	    		// one line per value index until no series has values left
	    		int row = 0;
	    		// Each row holds its 1-based number and each series' y at that index, or an empty
	    		// field once a series is shorter. Example: sizes 3 and 1 give rows "1;a;b",
	    		// "2;c;", "3;d;", and index 3 ends the loop.
	    		while (true) {
	    			String line = String.valueOf(row + 1);
	    			Iterator seriesIterator = activity.plot.getSeriesSet().iterator();
	    			boolean empty = true;
	    			while (seriesIterator.hasNext()) {
	    				XYSeries series = (XYSeries) seriesIterator.next();
	    				if (series.size() > row) {
	    					line = line + ";" + series.getY(row);
	    					empty = false;
	    				} else
	    					line = line + ";";
	    			}
	    			if (empty) {
	    				writer.close();
	    				return;
	    			}
	    			writer.print(line + "\r\n");
	    			row++;
	    		}
	    	} catch (Exception e) {
	    		Toast.makeText(activity, e.toString() + e.getMessage(), Toast.LENGTH_LONG).show();
	    	}
	    }

	  // make sure we don't go outside the min/max sides
		final void clampView() {
			// The start and end are clamped first; the minimum span is then kept by extending only
			// the end.
			if (viewStart.x < minStart) {
				viewStart.x = minStart;
			} else if (viewStart.x > maxStart) {
				viewStart.x = maxStart;
			}

			if (viewEnd.x > maxEnd) {
				viewEnd.x = maxEnd;
			} else if (viewEnd.x < minEnd) {
				viewEnd.x = minEnd;
			}

			if (viewEnd.x - viewStart.x < minSpan) {
				viewEnd.x += (float) (minSpan - (viewEnd.x - viewStart.x));
			}

			// FIXED makes the plot show exactly the clamped range.
			plot.setDomainBoundaries(viewStart.x, viewEnd.x, BoundaryMode.FIXED);
		}
		
		float dragX;
		float zoomScale = 1;
		
		/**
		 * Converts a pixel drag to domain units. Example: a 20-unit view on a 400 px plot moved by
		 * dx 40 shifts both ends by 2.
		 */
		final void panView(float dx) {
			// scale the requested pan by the ratio between the width of the view
			// and the width of the widget:
			final float panX = ((viewEnd.x - viewStart.x) / plot.getWidth()) * dx;
			
			viewStart.x += panX;
			viewEnd.x += panX;
		}

		/**
		 * Static entry to zoom for other classes; it does not clamp or redraw.
		 */
		static void applyZoom(StatActivity activity, float scale) {
			activity.zoom(scale);
		}
		
		// reference to selected items for the multi choice dialog
		protected boolean[] seriesVisible = new boolean[0];
		/**
		 * Index i matches akkus or models index i in DataStore, and seriesVisible[i] is its
		 * checked state.
		 */
		ArrayList<String> seriesLabels = new ArrayList<String>();
		
		// redraw the diagram with the selected statistics
	    protected final void refreshData()
		{
	    	try{
		    int selSpinner = ((Spinner)findViewById(R.id.btStatSpinner)).getSelectedItemPosition();
		    // Labels and visibility are rebuilt only when the type changes, so an unchanged type
		    // keeps the user's choices.
		    if (selSpinner != selectedType) {
	
		    	selectedType = selSpinner;
		    	
		    	ValleVexActivity.instance.lastStat = selSpinner;
		    	int currentIndex = -1;
		    	
		    	seriesLabels.clear();
		        
		        // collect the labels for the series selection dialog
		        if (selSpinner < 4) {
			       for (Flight akku : (List<Flight>)DataStore.instance.akkus) {
			    	   seriesLabels.add(akku.sequence + " " + akku.note);
			           if (akku.sequence == ValleVexActivity.instance.statAkkuNumber)
			        	   currentIndex = seriesLabels.size() - 1;
			       }
		        } else {
			       for (ModelEntity m : (List<ModelEntity>)DataStore.instance.models) {
			    	   seriesLabels.add(m.number + " " + m.model);
			           if (m.number == ValleVexActivity.instance.statModelNumber)
			        	   currentIndex = seriesLabels.size() - 1; 
			       }
		        }
		        
		        // The array is replaced only when the item count differs; the new one checks just
		        // the current item, or all items when there is none.
		        if (seriesVisible.length != seriesLabels.size()) {
		        	seriesVisible = new boolean[seriesLabels.size()]; 
		        	if (currentIndex >= 0)
		        		seriesVisible[currentIndex] = true;
		        	else
			        	for (int x =0; x < seriesVisible.length;x++)
			        		seriesVisible[x] = true;
		        }
		    	}
		    	 
		   	 plot.clear();
		   	colorIndex = 0;
		   	// stays true while there is nothing to show
		   	boolean noData = true;
            // Length of the longest series, later used as the initial domain end.
            int count = 0;  	
            
			// statistics per akku
			if (selectedType < 4) { 
			    // Per-akku types walk every akku, but only checked ones collect data.
			    for (int series = 0; series < DataStore.instance.akkus.size(); series++) {
			    	Vector<Number> data = new Vector<Number>();
			    	if (seriesVisible[series]) {
					    int num =DataStore.instance.akkus.get(series).sequence;
					    double max =0;
		
					    // max starts as 1/category when category is over 1, else 1; with group
					    // above 10 it is scaled by group/1000 and count10 becomes group/100.
					    // Example: category 3, group 2200 gives max 0.733 and count10 22.
					    double count10 = 50;
		
					    if (DataStore.instance.akkus.get(series).category > 1)
					    	max = 1.0 / DataStore.instance.akkus.get(series).category;
					    else
					    	max = 1;
		
					    if (DataStore.instance.akkus.get(series).group > 10) {
					    	max = max *DataStore.instance.akkus.get(series).group / 1000.0;
					    	count10 = DataStore.instance.akkus.get(series).group / 100.0;
					    }
		
					    double disCount = 0;
					    
					    // Walks the action log in order, taking entries whose id or linkedId
					    // equals this akku's sequence.
					    for (LogEntry step : (List<LogEntry>)DataStore.instance.actions) {
						    if (step.id == num || step.linkedId == num) {
						    	if (step.kind == ActionType.Flight) {
						    		// A flight or a discharge resets the stored capacity. After a
						    		// Load, disCount is -1, so later Store entries are ignored
						    		// until the next reset.
						    		disCount = 0.0;
						    	} else if (step.id == num) {
						    		if (step.kind == ActionType.Discharge)
						    			disCount = 0;
						    		else if (step.kind == ActionType.Store) {
						    			if (disCount >= 0)
						    				disCount = step.capacity;
						    		} else if (step.kind == ActionType.Load) {
						    			// Type 0 adds ri as is; type 1 scales it by max.
						    			if (selectedType == 0)
						    				data.add((double)step.ri);
						    			else if (selectedType == 1) {
						    				data.add((double)step.ri * max);
						    			} else if (selectedType == 2) {
						    				if (disCount < 0)
						    					disCount= 0;
						    				// Types 2 and 3 add the capacity of the preceding Store
						    				// to those of the Load. Type 3 also divides by
						    				// count10.
						    				data.add(disCount + step.capacity);
						    				// Example: a Store of 300 then a Load of 1200 adds
						    				// 1500 for type 2, or 1500/22 = 68.2 for type 3 with
						    				// count10 22.
						    				disCount = -1;
						    			} else {
						    				if (disCount < 0)
						    					disCount= 0;
						    				data.add((disCount + step.capacity) / count10);
						    				disCount = -1;
						    			}
						    		}
						    	}
						    }
			    		}
			    	}
				    
				    
				    // Values are plotted against their index, and akkus with no values add no
				    // series.
				    if (data.size() > 0) {
				    	SimpleXYSeries series1 = new SimpleXYSeries(
						    	data, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, DataStore.instance.akkus.get(series).sequence + " " + DataStore.instance.akkus.get(series).note);
				    	
						count = count < data.size() ? data.size() : count;
											
						addSeries(series1, false);

						noData = false;
				    }
				    
			    } 
			} else {
			    // Per-model rate types; other model types go to the stacked branch below.
			    if (selectedType == 8 || selectedType == 9 || selectedType == 10) {
				    for (int series = 0; series < DataStore.instance.models.size(); series++) {
				    	Vector<Number> data = new Vector<Number>();
				    	if (seriesVisible[series]) {
						    int num =DataStore.instance.models.get(series).number;
						    
						    // After the increment y is the index of the entry after the flight, so
						    // the search starts there.
						    int y = 0;
						    for (LogEntry step : (List<LogEntry>)DataStore.instance.actions) {
						    	y++;
						    	if (step.modelId == num && step.kind == ActionType.Flight) {

						    		// Stops at the first later entry with the same id, adding a
						    		// value only if that entry is a Load with capacity and the
						    		// flight lasted at least 1.
						    		for (int z=y;z<DataStore.instance.actions.size();z++){
						    			LogEntry st = DataStore.instance.actions.get(z); 
						    			if (st.id == step.id) {
						    				if (st.kind == ActionType.Load && step.flightTime >= 1 && st.capacity > 0) {
						    					// mAh per minute of flight time. Example: 500
						    					// mAh over a flight time of 600 gives 50.
						    					double cph = st.capacity * 60.0 /step.flightTime;
						    					
						    					if (selectedType == 9) {
						    						Flight ak = DataStore.instance.findAkku(st.id); 
						    						if (ak != null) {
						    							// Type 9 example: 50 with category 3 gives
						    							// 50*3*3.8*60/1000 = 34.2, doubled to 68.4 when the
						    							// flight has a linkedId.
						    							cph = cph * ak.category * 3.8 * 60.0 / 1000.0;
						    							
						    							if (step.linkedId > 0)
						    								cph *= 2;
						    						}
						    					}
						    	
						    					if (selectedType == 10) {
						    						Flight ak = DataStore.instance.findAkku(st.id); 
						    						if (ak != null && ak.group > 0) {
						    							// Type 10 example: 50 with group 2000 gives
						    							// 50*60/2000 = 1.5.
						    							cph = cph * 60 / ak.group;
						    						}
						    					}
						    					
						    					data.add(cph);
						    				}
						    				break;
						    			}
						    		}
						    		
						    	}
							    
				    		}
				    	}
					    
					    
					    if (data.size() > 0) {
					    	SimpleXYSeries series1 = new SimpleXYSeries(
							    	data, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, DataStore.instance.models.get(series).model);
					    	
							count = count < data.size() ? data.size() : count;
												
							addSeries(series1, false);

							noData = false;
					    }
					    
				    } 		    	
			    } else	if (selectedType == 7 || selectedType == 4 || selectedType == 5 || selectedType == 6) {
			    	
			    	boolean first = true;
			    	long starDay = 0;
			    	long days = 0;
			    	Hashtable<Integer, Hashtable<Long, Double>> dal = new Hashtable<Integer, Hashtable<Long, Double>>();

			    	// sum up the values per day or per week for each model
			    	for (int series = 0; series < DataStore.instance.models.size(); series++) {
			    		if (seriesVisible[series]) {
			    			int nr = DataStore.instance.models.get(series).number;
			    			Hashtable<Long, Double> v= new Hashtable<Long, Double>();
			    			for (LogEntry st : DataStore.instance.actions){
			    				if (st.kind == ActionType.Flight) {
			    					// first is shared by all models, so the first Flight entry in
			    					// the log, of any model, fixes starDay. For weekly types the
			    					// day number is rounded down to a multiple of 7 minus 3, e.g.
			    					// 19000 becomes 18995.
			    					if (first) {
			    						long sd = st.date.getTime() / (86400000);
			    						
			    						if (selectedType >= 6)
			    							sd = (sd / 7) * 7 -3;
			    						
			    						starDay = 86400000 * sd;
			    						
			    						first = false;
			    					}
			    					if (st.modelId == nr) {
			    						// Days since starDay, divided by 7 for weekly types and
			    						// then raised by 1, so buckets start at 1 and index 0
			    						// stays empty.
			    						long time = (st.date.getTime() - starDay) / (86400000);
			    						double val;
			    						if (selectedType == 4)
			    							val = 1;
			    						else if (selectedType == 5)
			    							val =  st.flightTime / 60.0;
			    						else if (selectedType == 6) {
			    							time = time / 7;
			    							val =  1.0;
			    						} else {
			    							val =  st.flightTime / 60.0;
			    							time = time / 7;
			    						}
			    						
			    						time++;
			    						double old=0;
			    						// Values landing in the same bucket are summed.
			    						if (v.containsKey(time))
			    							old = v.get(time);
			    						old = old+ val;
			    						v.put(time, old);
			    						
			    						// days holds the largest bucket of all models, so every
			    						// stacked series gets the same length.
			    						if (time > days)
			    							days = time;
			    					}
			    				}
			    			}
			    			// Only models with values are kept, keyed by their index in models.
			    			if (v.size() > 0)
			    				dal.put(series, v);
			    		}
			    	}
			    	
			    	// stacked: each series also contains the values of the following ones
			    	for (int series = 0; series < DataStore.instance.models.size(); series++) {
			    		if (dal.containsKey(series)) {
				    		Vector<Number> data = new Vector<Number>(); 
					    	// Each point sums this model and every later model with values, so
					    	// series are stacked. Example: A has 2 and B has 3 at t, so A is drawn
					    	// at 5 and B at 3.
					    	for (long t = 0; t <= days; t++) {
					    		double sum =0;
					    		
	
					    		for (int o = series; o < DataStore.instance.models.size(); o++) {
					    			if (dal.containsKey(o)) {
					    				Hashtable<Long,Double> li = dal.get(o);
					    				if (li.containsKey(t))
					    					sum = sum + (double)li.get(t);
					    			}
					    		}
	
					    		data.add(sum);
					    	}
					    	
					    	if (data.size() > 0) {
						    	SimpleXYSeries series1 = new SimpleXYSeries(
								    	data, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, DataStore.instance.models.get(series).model);
						    	
								count = count < data.size() ? data.size() : count;
													
								addSeries(series1, true);
						    }			    		}
					    	
			    	}
			    	// Any counted flight makes a bucket of at least 1, so days below 1 means
			    	// nothing was found.
			    	if (days < 1)
			    		noData = true;
			    	else
			    		noData = false;
			    	
			    } else
			    	noData = true;
			}

			// With no data a sine wave labelled "no data" is drawn with a fixed domain of 15 and a
			// toast is shown.
			if (noData) { 	    		    	
	            plot.clear();
	            
	            Vector<Number> data = new Vector<Number>();
	            for (double x = 0; x < 5 * Math.PI; x += Math.PI / 20) {
	            	data.add(Math.sin(x));
				}
	      	
		          
		    	SimpleXYSeries series1 = new SimpleXYSeries(
				    	data, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "no data");
		    	
				count = 15;									
				addSeries(series1, false);
				
		    	Toast.makeText(getApplicationContext(), getResources().getText(R.string.notenoughdata), Toast.LENGTH_LONG).show();
			}
	          
	            
	            
	            // Types 1 and 10 show one decimal on the range axis, all others whole numbers.
	            if (selectedType == 1 || selectedType == 10)
	            	plot.getGraphWidget().setRangeValueFormat(new DecimalFormat("###.#"));
	            else
	            	plot.getGraphWidget().setRangeValueFormat(new DecimalFormat("#####"));

	            plot.invalidate();
		    	plot.redraw();
	            
				// The x values are 0 and count; the y slots get the plot's calculated min and max
				// X, which the pan and zoom code do not read.
				viewStart = new PointF(0, plot.getCalculatedMinX().floatValue());
				minStart = viewStart.x;
				viewEnd = new PointF(count, plot.getCalculatedMaxX().floatValue());
				maxEnd = viewEnd.x;
		    	// The full range is at least 5 wide. Example: count 20 gives minSpan 4, minEnd 4,
		    	// maxStart 16, then minSpan 4.1 for clampView.
		    	if (maxEnd - minStart < 5)
		    		maxEnd = minStart + 5;
				plot.setDomainBoundaries(viewStart.x, viewEnd.x, BoundaryMode.FIXED);
				minSpan = (maxEnd - minStart) / 5;
				minEnd = (float)(minStart + minSpan);
				maxStart = (float)(maxEnd - minSpan);
				minSpan = minSpan + 0.1;
	    	
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
	    		selectedType = -1;
	    	}
	}

	    @Override
	    protected Dialog onCreateDialog(int id)
		{
	    	// Items are the current seriesLabels, with seriesVisible passed as their checked
	    	// state.
	    	CharSequence items[] = new CharSequence[seriesLabels.size()];

	    	for (int x =0; x < seriesLabels.size(); x++)
	            items[x] = seriesLabels.get(x);
	    	
	    	return new AlertDialog.Builder(this)
	                .setTitle("Planets")
	                .setMultiChoiceItems(items, seriesVisible,
	                        new StatActivityMultiChoiceListener(this))
	                .setPositiveButton("OK", new StatResetDialogListener(this))
	                .create();
		}
	    
	    
	    // our options menu
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			// Item id 0 opens help; id 9 is added only while pro is not unlocked.
			menu.add(Menu.NONE, Menu.NONE + 0, Menu.NONE , "").setIcon(R.drawable.help);
	    	if (!ValleVexActivity.instance.proUnlocked)
	    		menu.add(Menu.NONE, Menu.NONE + 9, Menu.NONE , "Ad-free");

			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
	    	// Every item is reported as handled, including unknown ids.
	    	switch (item.getItemId())
	    	{
	    		case Menu.NONE + 0:
	    			ValleVexActivity.instance.openOnlineHelp();
	    			break;
	    		case Menu.NONE + 9:
	    			ValleVexActivity.instance.showSupportDialog();
	    			break;
	    	}
	    	
			return true;
		}
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	
	    	 // Forces refreshData to rebuild the labels for the current type.
	    	 selectedType = -1;
		        
		    // A length of 0 makes the next refresh rebuild visibility with only the current akku
		    // or model preselected.
		    if (ValleVexActivity.instance.statAkkuNumber > 0 ||
		    		ValleVexActivity.instance.statModelNumber > 0)
		    	seriesVisible = new boolean[0];
		    
	    	// Rebuilds the chart and the pan and zoom limits each time the screen returns.
	    	refreshData();
	    }
	    
	    @Override
	    public void onStop() {
	    	super.onStop();
	    }

		
	    // handles zoom and panning
		@Override
		public boolean onTouch(View arg0, MotionEvent evt) {
			try {
			    // handle multi-touch events
			    int action = evt.getAction() & MotionEvent.ACTION_MASK;
			    if (action == MotionEvent.ACTION_DOWN) {
			    	lastTouch = new PointF(evt.getX(), evt.getY());
			        touchMode =1;
			    } else if (action == MotionEvent.ACTION_UP || 
			    		action == MotionEvent.ACTION_POINTER_UP) {
			        // Lifting any finger starts PlotAnimationTask on a new thread and measures the
			        // span again.
			        new Thread(new PlotAnimationTask(this)).start();

			        pinchSpan = spacing(evt);
			        touchMode = 0; // a lifted finger ends the drag or pinch
			    } else if (touchMode == 1 && action == MotionEvent.ACTION_MOVE) {
			    	PointF oldFirst =lastTouch;
			    	lastTouch = new PointF(evt.getX(), evt.getY());
			    	dragX = oldFirst.x - lastTouch.x;
			    	panView(dragX);

			    	zoomScale = (lastTouch.y - oldFirst.y)/ plot.getHeight();
			        if (zoomScale < 0)
			        	zoomScale = (1 / (1 - zoomScale));
			        else
			        	zoomScale = (1 + zoomScale);

			        zoom(zoomScale);
			        clampView();
			        
			        plot.invalidate();
			        
			    } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			        // Pinch mode starts only when the two fingers are more than 5 px apart.
			        pinchSpan = spacing(evt);
			        if (pinchSpan > 5)
			        	touchMode =2;
			    } else if (touchMode == 2 && action == MotionEvent.ACTION_MOVE) {
			        float oldSpan = pinchSpan;
			        pinchSpan = spacing(evt);	        
			        // Old over new span: spreading fingers from 100 to 200 px gives 0.5 and halves
			        // the visible span.
			        zoomScale = oldSpan / pinchSpan;
			        zoom(zoomScale);

			        clampView();
			        plot.invalidate();
	            }
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			// The event is always consumed, so the plot gets no other touch handling.
			return true;
		}

	}
