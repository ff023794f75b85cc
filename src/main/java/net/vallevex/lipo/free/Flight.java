/*
 * Holds one battery record and orders records for list display. compareTo reads the shared setting
 * ValleVexActivity.instance.akkuSort on every call, so a sorted list must be sorted again after
 * that setting changes.
 */
package net.vallevex.lipo.free;

import java.text.DecimalFormat;
import java.util.Date;

public final class Flight implements Comparable {

	public Date createdAt;
	public Date killDate;
	public Date time;
	public String type;
	public Boolean active;
	public int startCycles;
	public String note;
	public double cost;
	public int category;
	public int group;
	public int sequence;
	public int count;
	public int charge;
	public int dischargeRate;
	public int chargeRate;
	public long chargedTotal;
	public ActionType mode;
	private DataStore store;
	
	/**
	 * New records default to type "lipo", active, Discharge mode and zero counters, with the
	 * current time in all three dates.
	 */
	public Flight(DataStore dataStore) {
		this.store = dataStore;
		this.type = "lipo";
	    this.createdAt = new Date();
	    this.killDate = new Date();
	    this.active = true;
	    this.startCycles = 0;
	    this.note = "";
	    this.count = 0;
	    this.chargedTotal = 0L;
	    this.mode = ActionType.Discharge;
	    this.time = new Date();
	}

	@SuppressWarnings("deprecation")
	public final int compareTo(Object paramObject) {
		int i;
		Flight flight = (Flight)paramObject;
		// Mode 1 builds one comparable string per record: a flag digit, then three six-digit
		// padded numbers. For example, active with category 2, group 10 and sequence 3 gives
		// "0000002000010000003".
		if(ValleVexActivity.instance.akkuSort == 1){
			DecimalFormat df = new DecimalFormat("000000");
			// active first, then by category, group and sequence
			String sff1 = this.active ? "0" : "1";
			String val1 = sff1 + df.format(this.category) + df.format(this.group) + df.format(this.sequence);
			String sff2 = flight.active ? "0" : "1";
			String val2 = sff2 + df.format(flight.category) + df.format(flight.group) + df.format(flight.sequence);
			i = val1.compareTo(val2);
		}
		else{
			// In the other modes active records come ahead of inactive ones. Within the same
			// state, mode 2 compares times and any other mode compares sequence numbers; active is
			// unboxed, so it must not be null.
			if(this.active && !flight.active)
				i = -1;
			else
			if(!this.active && flight.active)
				i = 1;
			else{
				// by time
				if (ValleVexActivity.instance.akkuSort == 2)
					i = this.time.compareTo(flight.time);
				else
					i = Integer.compare(this.sequence, flight.sequence);
			}
		}
		return i;
	}
}
