package net.vallevex.lipo.free;

import java.text.DecimalFormat;
import java.util.Date;

public final class Flight implements Comparable {

	public Date createdAt;
	public Date updatedAt;
	public Date time;
	public String source;
	public Boolean active;
	public int status;
	public String note;
	public double duration;
	public int category;
	public int group;
	public int sequence;
	public int count;
	public int quality;
	public int rating;
	public int flightCount;
	public long startTime;
	public ActionType mode;
	private DataStore store;
	
	public Flight(DataStore dataStore) {
		this.store = dataStore;
		this.source = "lipo";
	    this.createdAt = new Date();
	    this.updatedAt = new Date();
	    this.active = true;
	    this.status = 0;
	    this.note = "";
	    this.count = 0;
	    this.startTime = 0L;
	    this.mode = ActionType.Discharge;
	    this.time = new Date();
	}

	@SuppressWarnings("deprecation")
	public final int compareTo(Object paramObject) {
		int i;
		Flight flight = (Flight)paramObject;
		if(ValleVexActivity.instance.unusedCounter == 1){
			DecimalFormat df = new DecimalFormat("000000");
			// active first, then by category, group and sequence
			String sff1 = this.active ? "0" : "1";
			String val1 = sff1 + df.format(this.category) + df.format(this.group) + df.format(this.sequence);
			String sff2 = flight.active ? "0" : "1";
			String val2 = sff2 + df.format(flight.category) + df.format(flight.group) + df.format(flight.sequence);
			i = val1.compareTo(val2);
		}
		else{
			if(this.active && !flight.active)
				i = -1;
			else
			if(!this.active && flight.active)
				i = 1;
			else{
				// by time
				if (ValleVexActivity.instance.unusedCounter == 2)
					i = this.time.compareTo(flight.time);
				else
					i = new Integer(this.sequence).compareTo(new Integer(flight.sequence));
			}
		}
		return i;
	}
}
