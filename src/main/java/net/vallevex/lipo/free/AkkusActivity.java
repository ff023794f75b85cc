/*
 * Shows the akku records in DataStore.instance.akkus as a table, and swaps the same window to an
 * editor layout for creating or changing one record. The static instance and the editing flag work
 * together: refreshList rebuilds the table only while the editor is closed, and the back button
 * closes the editor first. When akkuSort is 1, rows sit under header views, and a header whose
 * text is in foldedGroups counts its akkus by mode instead of listing them. Tapping an akku
 * records it in selectedAkku and selectedView before a dialog whose listener depends on its state.
 */
package net.vallevex.lipo.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AkkusActivity extends Activity {
	
	/**
	 * Set by showAkkuMenu or by showEditor's search; while non-null, showEditor edits this record
	 * and locks its id field instead of creating a new one.
	 */
	Flight selectedAkku = null;
	View selectedView = null;
	
	/**
	 * Assigned in onCreate; until then refreshList does nothing.
	 */
	public static AkkusActivity instance = null;

	/**
	 * Sequence number given to the most recent new akku that showEditor created.
	 */
	int newAkkuNumber = 0;
	/**
	 * True from showEditor until showAkkuList runs again.
	 */
	private boolean editing = false;
	/**
	 * Header texts of collapsed groups, read once from a semicolon-separated string in onCreate.
	 */
	ArrayList  foldedGroups = new ArrayList();

	/**
	 * Any parse failure gives 0, so "12a" and "" both yield 0.
	 */
	public static int parseIntOrZero(String s)
	{
		int i = 0;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(Exception e)
		{
			// do nothing
		}
		return i;
	}
	
	public static void refreshList()
	{
		if (instance != null && !instance.editing)
		{
			instance.showAkkuList();
		}
	}
	
	/**
	 * Each call reloads the layout, so every row, header and listener is built again from the
	 * current data.
	 */
	public final void showAkkuList()
	{
		editing = false;

		final ValleVexActivity vallevex = ValleVexActivity.instance;
		ValleVexActivity.setScanPanelVisible(true);		    	
		
    	// Any exception while hiding the keyboard is ignored so the list is still drawn.
    	try
    	{
    		InputMethodManager imm = (InputMethodManager) getSystemService(
    				Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(ValleVexActivity.tabHost.getApplicationWindowToken(), 0);
    	}
    	catch (Exception e) { }
		
		setContentView(R.layout.akkus);	
		
		Button bt = (Button)findViewById(R.id.btNewakku);
		bt.setOnClickListener(new AkkusBackClickListener(this));

		View ib = findViewById(R.id.ibAkkusSort);
		ib.setOnClickListener(new AkkusRefreshClickListener(this));
		
		TableLayout table = (TableLayout)findViewById(R.id.akkusTable);
		Date now = new Date();
		// A new header is added only when the text differs from the previous akku's, so a group is
		// a run of adjacent akkus in list order.
		String oldC = "";
		AkkusBarView status = null;

		for (Flight akku : (List<Flight>) DataStore.instance.akkus) {
			// Group headers are added only when akkuSort is 1; otherwise status stays null
			// and every akku gets its own row.
			if (vallevex.akkuSort == 1)
			{
				String _c;
				if (akku.active)
				{
					// Capacity is rounded up to a whole thousand: group 2200 gives
					// (2199/1000+1)*1000 = 3000, so "6s -3000mAh"; group 3000 also gives 3000.
					_c = "" + akku.category + "s -" 
								  + (((akku.group - 1) / 1000 + 1) * 1000) + "mAh";
				}
				else
				{
					_c = getResources().getString(R.string.inactive);
				}
				if (!_c.equals(oldC))
				{
					status = new AkkusBarView(this, this);
					status.setGravity(Gravity.RIGHT);
					status.setText(_c);
					// A header whose text is in foldedGroups collapses its group: the akkus below it
					// are counted into bars instead of getting rows.
					for (Object so : foldedGroups)
					{
						if (so.equals(status.getText()))
						{
							status.showBars = true;
							break;
						}
					}
					table.addView(status);
					status.setOnClickListener(
							new AkkusSelectionClickListener(
									this));
					oldC = _c;
				}
			}
			// In a collapsed group, Load counts as filled, Store as warning, and every other mode
			// as empty.
			if (status != null && status.showBars)
			{
				if (akku.mode == ActionType.Load)
				{
					status.filledCells++;
				}
				else if (akku.mode == ActionType.Store)
				{
					status.warningCells++;
				}
				else
				{
					status.emptyCells++;
				}
			}
			else
			{
			    TableRow row = new TableRow(this);
	
			    AkkuView akkuView = new AkkuView(this, this, akku, true);
			    akkuView.setText(" " +  akku.sequence + " ");
			    akkuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty));
			    akkuView.setTextColor(Color.WHITE);
			    akkuView.setPadding(4, 4, 4, 4);
	
			    TextView akkuText = new AkkuView(this, this, akku, false);
				// age in days (milliseconds per day)
				long age = (now.getTime() - akku.time.getTime()) / 86400000L;
				// The percentage uses integer math and is only computed when group is above 10,
				// which keeps a zero capacity from dividing; charge 1100 of group 2200 gives 50%.
				String status1 = akku.note + " " + akku.group + "mAh " + akku.category + "s" + akku.dischargeRate + "C " 
					+ age + " " + getResources().getString(R.string.days) + "\n" + getResources().getString(R.string.cycles) + ": "
						+ akku.count + " " + getResources().getString(R.string.loaded) + ": " + akku.chargedTotal + "mAh "
						+ (akku.group > 10 ? (akku.charge * 100 / akku.group) : 0) + "%";
				akkuText.setText(status1);
			    akkuText.setPadding(4, 4, 4, 4);
	
			    row.addView(akkuView);
		    	row.addView(akkuText, -1);
			    table.addView(row);			        
			    
			    akkuView.setOnClickListener(new AkkusViewClickListener(this));
			    
			    akkuText.setOnClickListener(new AkkusRowClickListener(this));
			}
		}
	}
	
	// No battery selected, so showEditor(0) opens a new one.
	public final void resetSelection()
	{
		selectedAkku = null;
	}
	
	/**
	 * A positive seq selects the akku with that sequence, and seq is cleared to 0 to mark the
	 * match; if none matches, a new akku takes seq as its number. With seq 0 and no prior
	 * selection, a new akku is numbered past the highest one.
	 */
	public final void showEditor(int seq)
	{
		editing = true;
		setContentView(R.layout.newakku);
		
		ValleVexActivity.setScanPanelVisible(false);

		if (seq > 0)
		{	
			selectedAkku = null;
			for (Flight akku : (List<Flight>) DataStore.instance.akkus)
			{
				if (akku.sequence == seq)
				{
					selectedAkku = akku;
					seq = 0; 
					break;
				}
			}
		}
		Flight akku = selectedAkku;
			
		if (akku == null)
		{
			akku = DataStore.instance.newAkku();	        
			if (seq == 0)
			{
				akku.sequence = 1;
				// Gives one more than the largest sequence in any order: sequences 1, 4, 2 move
				// the value 1 to 2, then 5, and 2 leaves it at 5; an empty list keeps 1.
				for (Flight a : (List<Flight>) DataStore.instance.akkus)
				{
					if (a.sequence >= akku.sequence)
					{
						akku.sequence = a.sequence + 1;
					}
				}
			}
			else
			{
				akku.sequence = seq;
			}
			akku.category = 6;
			akku.active = true;
			
			newAkkuNumber = akku.sequence;
		}
		
		((EditText)findViewById(R.id.teId)).setText("" + akku.sequence);
		((EditText)findViewById(R.id.teCapa)).setText("" + akku.group);
		((EditText)findViewById(R.id.teCells)).setText("" + akku.category);
		((EditText)findViewById(R.id.teDiscrate)).setText("" + akku.dischargeRate);
		((EditText)findViewById(R.id.teLoadrate)).setText("" + akku.chargeRate);
		((EditText)findViewById(R.id.teName)).setText("" + akku.note);
		((EditText)findViewById(R.id.teStartcycles)).setText("" + akku.startCycles);
		
		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(akku.createdAt);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);
			// Any exception from reading the date leaves the picker at its default values.
			if (year > 2100)
			{
				year = 2011;
			}
			DatePicker dp = (DatePicker)findViewById(R.id.dpBuy);
			dp.init(year, month, day, null);
		}
		catch (Exception ignoreE)
		{
		}
		
		((CheckBox)findViewById(R.id.cbActive)).setChecked(akku.active);
		
		// The sequence number of an existing record cannot be changed here.
		if (selectedAkku != null)
		{
			((EditText)findViewById(R.id.teId)).setEnabled(false);
		}

		Button bt = (Button)findViewById(R.id.btSavenewakku);
		bt.setOnClickListener(new AkkusSaveClickListener(this));
		
		bt = (Button)findViewById(R.id.btCancelnewakku);
		bt.setOnClickListener(new AkkusKeyboardClickListener(this));
	}
	
	/**
	 * The view must be an AkkuView; the item array and listener follow from whether the akku is
	 * inactive, loaded, or otherwise.
	 */
	protected final void showAkkuMenu(View view) 
	{
		AkkuView akkuView = (AkkuView)view;
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		String title = "" + getResources().getString(R.string.akkunr) + " " + akkuView.akku.sequence;
		builder.setTitle(title);
		selectedAkku = akkuView.akku;
		selectedView = view;
		if (!akkuView.akku.active)
		{
			builder.setItems(getResources().getStringArray(R.array.itemsnotactive), 
					new AkkusMenuDialogListener(this));
		}
		else if (akkuView.akku.mode == ActionType.Load)
		{
			builder.setItems(getResources().getStringArray(R.array.itemsfull), 
					new AkkusDischargeDialogListener(this));
		}
		else
		{
			builder.setItems(getResources().getStringArray(R.array.itemsempty), 
					new AkkusActionDialogListener(this));
		}
		builder.create().show();
	}

	protected final void showSortDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort");
		builder.setItems(getResources().getStringArray(R.array.akkusSort), 
				new AkkusSortDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * Back closes the editor first, then leaves demo mode, and only after both falls through to
	 * the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (editing)
		{
			showAkkuList();
		}
		else if (ValleVexActivity.instance.demoMode)
		{
			ValleVexActivity.instance.disableDemo();
		}
		else
		{
			super.onBackPressed();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = this;

        // Only an empty list is filled, so a list already holding entries keeps its contents.
        if (foldedGroups.size() == 0)
        {
	        String[] ss = ValleVexActivity.instance.foldedGroups.split(";");
	        for (String s : ss)
	        {
	        	foldedGroups.add(s);
	        }
        }
        
    	showAkkuList();
    }

    /**
     * Item 0 shows the help icon; item 99 appears only when proUnlocked is false.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "").setIcon(R.drawable.help);
		if (!ValleVexActivity.instance.proUnlocked)
		{
			menu.add(0, 99, 0, "Ad-free");
		}
		return true;
	}

	/**
	 * Returns true for every item, including ids that match no case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case 0:
			ValleVexActivity.instance.openOnlineHelp();
			break;
		case 99:
			ValleVexActivity.instance.showSupportDialog();
			break;
		}
		return true;
	}
}
