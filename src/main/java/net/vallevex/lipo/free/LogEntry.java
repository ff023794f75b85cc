/*
 * Single log record: an action of some kind with its ids, time, cost, place, battery and model
 * data. Records sort by date.
 */
package net.vallevex.lipo.free;

import java.util.Date;

public final class LogEntry implements Comparable {
	public Date date;
	
	public ActionType kind;
	public int placeId;
	public int id;
	public int linkedId;
	public long flightTime;
	public String note; 
	public int ri;
	public double longitude;
	public double latitude;
	public double cost;
	public double accuracy;
	public int number;
	public int capacity;
	public int chargeRate;
	public int modelId;
	
	private DataStore owner;
	
	/**
	 * A new entry is dated now and has an empty note, not null.
	 */
	public LogEntry(DataStore owner) {
		this.owner = owner;
		this.date = new Date();
		this.note = "";
	}
	
	/**
	 * Sorts oldest first. The argument must be a LogEntry, or the cast throws.
	 */
	@Override
	public final int compareTo(Object arg0) {
		LogEntry arg = (LogEntry)arg0;
		return date.compareTo(arg.date);
	}
}
