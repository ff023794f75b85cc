package net.vallevex.lipo.free;

import java.util.Date;

/**
 * Entries sort by date only, so two entries with the same date compare as equal.
 */
public final class LogEntry implements Comparable {
	public Date date;
	
	public ActionType kind;
	public int sequence;
	public int id;
	public int linkedId;
	public long timestamp;
	public String note; 
	public int cellCount;
	public double avgVoltage;
	public double peakVoltage;
	public double totalEnergy;
	public double totalCharge;
	public int duration;
	public int cycles;
	public int chargeCount;
	public int index;
	
	private DataStore owner;
	
	public LogEntry(DataStore owner) {
		this.owner = owner;
		// The date defaults to the moment of creation and the note to "", so neither starts out
		// null.
		this.date = new Date();
		this.note = "";
	}
	
	@Override
	public final int compareTo(Object arg0) {
		LogEntry arg = (LogEntry)arg0;
		return date.compareTo(arg.date);
	}
}
