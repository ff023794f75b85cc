/*
 * Model record holding identity, cost, flight counters, drive data (cells, kv, gearing, rpm) and
 * place type. It lazily loads a picture, which is cached until clearImage is called. Records sort
 * active first, then by number.
 */
package net.vallevex.lipo.free;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.util.Date;

public final class ModelEntity implements Comparable {
	public int number;
	public String model;
	public String type;
	public String setup;
	/**
	 * buyDate and killDate both start as the creation time.
	 */
	public Date buyDate, killDate;
	/**
	 * active must not be null, since compareTo and getImage unbox it.
	 */
	public Boolean active;
	public Boolean twoBatteries, noBattery;
	public double cost;
	public int flightsSinceService;
	public double totalCost;
	public int flights;
	public long flightTime;
	public int services;
	public int cells;
	public int kv;
	public double cellVoltage;
	
	public double mainGear;
	public int pinion;
	public int maxRpm;
	public int minRpm;
	public int startCycles;
	
	public PlaceType placeType;
		
	public Boolean picturePosted;
	
	/**
	 * Cached picture. Null means it has not been loaded yet.
	 */
	private Drawable image;
	
	private DataStore owner;
	
	/**
	 * Fills every field with defaults, so a new model can be shown and saved before the user edits
	 * it.
	 */
	public ModelEntity(DataStore owner) {
		this.owner = owner;
		this.type = "Heli";
		this.buyDate = new Date();
		this.killDate= new Date();
		this.active = false;
		this.model = "t-rex 600";
		this.twoBatteries = false;
		this.noBattery = false;
		this.cost = 0;
		this.placeType=PlaceType.Heli;
		this.flightsSinceService=0;
		this.totalCost=0;
		this.flights=0;
		this.flightTime=0;
		this.services=0;
		this.cells=0;
		this.kv=510;
		this.cellVoltage=3.8;
		this.mainGear=0;
		this.pinion=0;
		this.minRpm = 0;
		this.maxRpm = 0;
		this.image = null;
		this.setup="";
		this.picturePosted = false;
	}
	

	/**
	 * The lookup order is: cached image, a PNG named m plus the number in the app's external
	 * storage folder, then in demo mode a built-in picture for models 1 to 3. As a last resort an
	 * inactive or heli icon is chosen by the active flag.
	 */
	public final Drawable getImage() {
		if (this.image != null) return this.image;

		// Any failure while reading the file is swallowed, so the built-in fallback still applies.
		try {
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			this.image = Drawable.createFromPath(sdPath + "/Android/data/net.vallevex.lipo/files/m" + this.number + ".png");
			
			if (this.image == null && ValleVexActivity.instance.demoMode) {
				if (this.number==1) {
					this.image = ValleVexActivity.instance.getResources().getDrawable(R.drawable.m1);
				}
				else if (this.number==2) {
					this.image = ValleVexActivity.instance.getResources().getDrawable(R.drawable.m2);
				}
				else if (this.number==3) {
					this.image = ValleVexActivity.instance.getResources().getDrawable(R.drawable.m3);
				}
			}
		}
		catch (Exception e) { 
		}
		
		if (this.image == null) {
			if (!this.active) {
				this.image = ValleVexActivity.instance.getResources().getDrawable(R.drawable.model_inactive);
			}
			else {
				this.image = ValleVexActivity.instance.getResources().getDrawable(R.drawable.model_heli);
			}
		}
		
		return this.image;
	}
	
	/**
	 * Call this after the number or active flag changes, so the next getImage looks again.
	 */
	public final void clearImage() {
		this.image = null;
	}
	
	/**
	 * An active model sorts before an inactive one. Within the same state, numbers ascend, so
	 * active 5 precedes inactive 2, and active 3 precedes active 5.
	 */
	@Override
	public final int compareTo(Object arg0) {
		ModelEntity arg = (ModelEntity)arg0;
		if (this.active && !arg.active) return -1;
		if (!this.active && arg.active) return 1;
		return Integer.compare(this.number, arg.number);
	}
}
