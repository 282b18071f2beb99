/*
 * Plain data holder for one daily record row. It carries user and record ids, a source, date and
 * time strings, a numeric timestamp, a time period, a type and a data string, with getters and
 * setters for the fields.
 */
package com.zalrelix.common.db;

public class MyDailyRecordsDB {

	private int _id;
	private int userid;
	private int recordid;
	private String source;
	private String time;
	private String date;
	private long ts; // timestamp 
	private int i_timeperiod;
	private int type;
	private String data;

	/**
	 * Unset values get fixed defaults: the ids and type are -1, and source is the four-letter text
	 * "null" rather than a null reference. Date, time and data are empty strings, and ts and the
	 * time period are 0.
	 */
	public MyDailyRecordsDB() {
		set_id(-1);
		setUserid(-1);
		setRecordid(-1);
		setSource("null");
		setDate("");
		setTime("");
		setTs( 0 );
		setTimePeriod( 0 );
		setType(-1);
		setData("");
	}
	
	public MyDailyRecordsDB(int userid,
					int recordid,
					String source,
					String date,
					String time,
					long ts,
					int timePeriod,
					int type,
					String data) {
	
		// _id is -1 in both constructors and changes only through set_id; the remaining parameters
		// are stored as given.
		set_id(-1);
		
		this.recordid = recordid;
		this.userid = userid;
		this.source = source;
		this.date = date;
		this.time = time;
		setTs( ts );
		this.i_timeperiod = timePeriod;
		this.type = type;
		setData(data);
	}

	public int getUserid() {
		return userid;
	}

	public void setDate( String date ) { 
		this.date = date;
	}

	public void setTime( String time ) { 
		this.time = time;
	}
	
	public void setTimePeriod( int timePeriod ) { 
		this.i_timeperiod = timePeriod;
	}

	public void setTs( long ts ) {
		this.ts = ts;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	public String getDate() {
		return this.date;
	}

	public String getTime() {
		return this.time;
	}

	public int getTimePeriod() {
		return i_timeperiod;
	}
	
	public long getTs() {
		return this.ts;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}
}
