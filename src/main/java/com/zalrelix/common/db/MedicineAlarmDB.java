/*
 * A medicine reminder as a mutable row object. It holds the owning userid, who takes what, the
 * number of doses per day, up to four times of day and a start date. It also holds an on/off flag
 * and one repeat flag per weekday. The defaults describe a new alarm that has no id yet, is
 * enabled and repeats every day.
 */
package com.zalrelix.common.db;

/**
 * 服药提醒(medicinealarm表的一行)。when1..when4为"HH:mm"或""(不用)，startfrom为"yyyy-MM-dd"或""(今天)。
 */
public class MedicineAlarmDB {
	/**
	 * -1 until the row is stored; MedicineAlarmDBHelper.updateAlarm inserts a new row when it sees
	 * -1.
	 */
	private int _id = -1;
	/**
	 * -1 means no owner is set yet; readAlarms selects alarms by this value.
	 */
	private int userid = -1;
	private String who = "";
	private String what = "";
	/**
	 * 0 in a new object; the helper stores it as given.
	 */
	private int nosperday = 0;
	private String when1 = "";
	private String when2 = "";
	private String when3 = "";
	private String when4 = "";
	private String startfrom = "";
	/**
	 * Written as a boolean column; on read, any nonzero integer becomes true.
	 */
	private boolean enabled = true;
	/**
	 * Seven flags, Sunday first, in the same order as the helper's columns repeat_sun to
	 * repeat_sat; all true means the alarm repeats daily.
	 */
	private boolean repeatSunday = true;
	private boolean repeatMonday = true;
	private boolean repeatTuesday = true;
	private boolean repeatWednesday = true;
	private boolean repeatThursday = true;
	private boolean repeatFriday = true;
	private boolean repeatSaturday = true;

	/**
	 * Set from the _id column on read; after a successful update, updateAlarm returns this same
	 * value.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public int getNosperday() {
		return nosperday;
	}

	public void setNosperday(int nosperday) {
		this.nosperday = nosperday;
	}

	public String getWhen1() {
		return when1;
	}

	public void setWhen1(String when1) {
		this.when1 = when1;
	}

	public String getWhen2() {
		return when2;
	}

	public void setWhen2(String when2) {
		this.when2 = when2;
	}

	public String getWhen3() {
		return when3;
	}

	public void setWhen3(String when3) {
		this.when3 = when3;
	}

	public String getWhen4() {
		return when4;
	}

	public void setWhen4(String when4) {
		this.when4 = when4;
	}

	public String getStartfrom() {
		return startfrom;
	}

	public void setStartfrom(String startfrom) {
		this.startfrom = startfrom;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRepeatSunday() {
		return repeatSunday;
	}

	public void setRepeatSunday(boolean repeatSunday) {
		this.repeatSunday = repeatSunday;
	}

	public boolean isRepeatMonday() {
		return repeatMonday;
	}

	public void setRepeatMonday(boolean repeatMonday) {
		this.repeatMonday = repeatMonday;
	}

	public boolean isRepeatTuesday() {
		return repeatTuesday;
	}

	public void setRepeatTuesday(boolean repeatTuesday) {
		this.repeatTuesday = repeatTuesday;
	}

	public boolean isRepeatWednesday() {
		return repeatWednesday;
	}

	public void setRepeatWednesday(boolean repeatWednesday) {
		this.repeatWednesday = repeatWednesday;
	}

	public boolean isRepeatThursday() {
		return repeatThursday;
	}

	public void setRepeatThursday(boolean repeatThursday) {
		this.repeatThursday = repeatThursday;
	}

	public boolean isRepeatFriday() {
		return repeatFriday;
	}

	public void setRepeatFriday(boolean repeatFriday) {
		this.repeatFriday = repeatFriday;
	}

	public boolean isRepeatSaturday() {
		return repeatSaturday;
	}

	public void setRepeatSaturday(boolean repeatSaturday) {
		this.repeatSaturday = repeatSaturday;
	}


}
