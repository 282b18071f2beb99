/*
 * Holds three display strings for one row: a time, an item name and its value, set together by
 * setMyDailyRecord.
 */
package com.zalrelix.common.dataclass;

public class MyDailyRecord4Display {
	public String time = ""; //date time
	public String item1 = ""; //record item
	public String item2 = ""; //value
	
	//functions
	public void setMyDailyRecord(String time, String item1, String item2) {
		this.time = time;
		this.item1 = item1;
		this.item2 = item2;
	}
}
