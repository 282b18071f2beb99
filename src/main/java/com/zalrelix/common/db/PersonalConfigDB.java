/*
 * Holds one user's settings in memory: meal and sleep times as strings, a starting weekday, three
 * cycle values, feature and display flags, and connection and test-image settings. The constructor
 * fills in a full set of starting values, setPersonalConfigDB copies another instance's values
 * field by field, and getTest_image_filenames derives numbered image names from two of the public
 * fields. Most state sits behind getters and setters, while six fields are public and are read or
 * written directly.
 */
package com.zalrelix.common.db;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.MyFileUtility;

public class PersonalConfigDB{

	/**
	 * _id has accessors but is neither set by the constructor nor copied by setPersonalConfigDB,
	 * so it stays 0 until set_id is called.
	 */
	private int _id;
	private int userid;
	private String str_breakfest;
	private String str_lunch;
	private String str_dinner;
	private String str_sleep;
	private int start_weekday;
	private int menstruation_cycle;
	private int menstruation_mduration;
	private int menstruation_lhovulation;
	
    /**
     * These initializers run before the constructor body, which then sets flag_daily and
     * flag_menstruation to false and default_calendar to 2. flag_bp is not touched there and stays
     * true.
     */
    private boolean flag_psa=true;
    private boolean flag_bp=true;
    private boolean flag_bg=true;
    private boolean flag_menstruation=true;
    private boolean flag_daily=true;
    private int default_calendar=0;
    private int themeid;
    private boolean flag_showtitle;
    private int language_id;
	private boolean debug_flag;
	private boolean flag_download_configfile;
	private boolean flag_engineering_menu;
	
    /**
     * These public fields have no accessors. The constructor gives each a starting value, and
     * setPersonalConfigDB copies all of them except manual_input_type.
     */
    public int manual_input_type;
    public String ssid_wecare_box;
    public String wecare_box_url;
    public String config_filename;
    public String test_image_filename;
    public int test_image_file_count;
    
    /**
     * Gives every field except _id a starting value. userid starts at -1, the four time strings
     * use a two-digit HH:mm form such as 07:00, and the cycle values start at 28, 5 and 14.
     */
    public PersonalConfigDB()
    {
    	setUserid(-1);
    	setStr_breakfest("07:00");
    	setStr_lunch("12:00");
    	setStr_dinner("18:30");
    	setStr_sleep("22:30");
    	this.start_weekday = 0;
    	setMenstruation_cycle(28);
    	setMenstruation_mduration(5);
    	setMenstruation_lhovulation(14);
    	manual_input_type = 5;
    	setFlag_bg(true);
    	setFlag_psa(true);
    	setFlag_daily(false);
    	setFlag_menstruation(false);
    	setDefault_calendar(2);
    	setThemeid(1);
    	setFlag_showtitle(true);
    	setLanguage_id(0);
    	setFlag_engineering_menu(false);
    	this.setDebug_flag(false);
    	this.setFlag_download_configfile(true);
    	ssid_wecare_box="WeCare.me";
    	wecare_box_url = "http://192.168.1.1:8080/";
    	config_filename = WeCareConstants.WECARE_DEFAULT_LH_CONFIG_FILENAME;
    	// A count of 1 with testboard.png as the base name makes getTest_image_filenames return a
    	// single entry.
    	test_image_file_count = 1;
    	test_image_filename = "testboard.png";
    }
    
    /**
     * Copies every setting from personalconfig except _id and manual_input_type, which keep their
     * current values in this object. String fields end up referring to the same String objects. A
     * null argument throws NullPointerException at the first getter call.
     */
    public void setPersonalConfigDB(PersonalConfigDB personalconfig)
    {
    	this.setUserid(personalconfig.getUserid());
    	this.setStr_breakfest(personalconfig.getStr_breakfest());
    	this.setStr_lunch(personalconfig.getStr_lunch());
    	this.setStr_dinner(personalconfig.getStr_dinner());
    	this.setStr_sleep(personalconfig.getStr_sleep());
    	this.setStart_weekday(personalconfig.getStart_weekday());
    	this.setMenstruation_cycle(personalconfig.getMenstruation_cycle());
    	this.setMenstruation_mduration(personalconfig.getMenstruation_mduration());
    	this.setMenstruation_lhovulation(personalconfig.getMenstruation_lhovulation());
    	this.setFlag_psa(personalconfig.isFlag_psa());
    	this.setFlag_bp(personalconfig.isFlag_bp());
    	this.setFlag_bg(personalconfig.isFlag_bg());
    	this.setFlag_daily(personalconfig.isFlag_daily());
    	this.setFlag_menstruation(personalconfig.isFlag_menstruation());
    	this.setDefault_calendar(personalconfig.getDefault_calendar());
    	this.setThemeid(personalconfig.getThemeid());
    	this.setFlag_showtitle(personalconfig.isFlag_showtitle());
    	this.setLanguage_id(personalconfig.getLanguage_id());
    	this.setFlag_engineering_menu(personalconfig.isFlag_engineering_menu());
    	this.setDebug_flag(personalconfig.isDebug_flag());
    	this.setFlag_download_configfile(personalconfig.isFlag_download_configfile());
    	this.ssid_wecare_box = personalconfig.ssid_wecare_box;
    	this.wecare_box_url = personalconfig.wecare_box_url;
    	this.config_filename = personalconfig.config_filename;
    	this.test_image_filename = personalconfig.test_image_filename;
    	this.test_image_file_count = personalconfig.test_image_file_count;
    }

	/**
	 * The setters store values as given with no range checks, so a cycle of 0, a negative weekday
	 * or a malformed time string is kept unchanged.
	 */
	public String getStr_breakfest() {
		return str_breakfest;
	}
	public void setStr_breakfest(String str_breakfest) {
		this.str_breakfest = str_breakfest;
	}
	public String getStr_lunch() {
		return str_lunch;
	}
	public void setStr_lunch(String str_lunch) {
		this.str_lunch = str_lunch;
	}
	public String getStr_dinner() {
		return str_dinner;
	}
	public void setStr_dinner(String str_dinner) {
		this.str_dinner = str_dinner;
	}
	public String getStr_sleep() {
		return str_sleep;
	}
	public void setStr_sleep(String str_sleep) {
		this.str_sleep = str_sleep;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getStart_weekday() {
		return start_weekday;
	}
	public void setStart_weekday(int start_weekday) {
		this.start_weekday = start_weekday;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getMenstruation_cycle() {
		return menstruation_cycle;
	}
	public void setMenstruation_cycle(int default_menstruation_cycle) {
		this.menstruation_cycle = default_menstruation_cycle;
	}
	public int getMenstruation_mduration() {
		return menstruation_mduration;
	}
	public void setMenstruation_mduration(int default_menstruation_mduration) {
		this.menstruation_mduration = default_menstruation_mduration;
	}
	public int getMenstruation_lhovulation() {
		return menstruation_lhovulation;
	}
	public void setMenstruation_lhovulation(int default_menstruation_lhovulation) {
		this.menstruation_lhovulation = default_menstruation_lhovulation;
	}
	public boolean isFlag_bp() {
		return flag_bp;
	}
	public void setFlag_bp(boolean flag_bp) {
		this.flag_bp = flag_bp;
	}
	public boolean isFlag_bg() {
		return flag_bg;
	}
	public void setFlag_bg(boolean flag_bg) {
		this.flag_bg = flag_bg;
	}
	public boolean isFlag_daily() {
		return flag_daily;
	}
	public void setFlag_daily(boolean flag_daily) {
		this.flag_daily = flag_daily;
	}
	public int getDefault_calendar() {
		return default_calendar;
	}
	public void setDefault_calendar(int default_calendar) {
		this.default_calendar = default_calendar;
	}
	public int getThemeid() {
		return themeid;
	}
	public void setThemeid(int theme) {
		this.themeid = theme;
	}
	public boolean isFlag_showtitle() {
		return flag_showtitle;
	}
	public void setFlag_showtitle(boolean flag_showtitle) {
		this.flag_showtitle = flag_showtitle;
	}
	public int getLanguage_id() {
		return language_id;
	}
	public void setLanguage_id(int language_id) {
		this.language_id = language_id;
	}
	public boolean isDebug_flag() {
		return debug_flag;
	}
	public void setDebug_flag(boolean debug_flag) {
		this.debug_flag = debug_flag;
	}
	public boolean isFlag_download_configfile() {
		return flag_download_configfile;
	}
	public void setFlag_download_configfile(boolean flag_download_configfile) {
		this.flag_download_configfile = flag_download_configfile;
	}
	
	// Builds numbered names from the base test image name, e.g. "name1.ext", "name2.ext", ...
	public String[] getTest_image_filenames()
	{
		// The array length is test_image_file_count, so a count of 0 gives an empty array and a
		// negative count throws NegativeArraySizeException here.
		String[] tmp_filenames = new String[this.test_image_file_count];
		String tmp_str1 = MyFileUtility.parseFileNameNoExt(this.test_image_filename);
		String tmp_str2 = MyFileUtility.parseFileNameExt(this.test_image_filename);
		// The index is shifted by one so numbering starts at 1. With a count of 3, the suffixes
		// are 1, 2 and 3, each placed between the base part and a dot followed by the extension
		// part.
		for( int i=0; i<this.test_image_file_count; i++)
			tmp_filenames[i] = tmp_str1+(i+1)+"."+tmp_str2;
		return tmp_filenames;
	}
	public boolean isFlag_psa() {
		return flag_psa;
	}
	public void setFlag_psa(boolean flag_psa) {
		this.flag_psa = flag_psa;
	}
	public boolean isFlag_menstruation() {
		return flag_menstruation;
	}
	public void setFlag_menstruation(boolean flag_menstruation) {
		this.flag_menstruation = flag_menstruation;
	}
	public boolean isFlag_engineering_menu() {
		return flag_engineering_menu;
	}
	public void setFlag_engineering_menu(boolean flag_engineering_menu) {
		this.flag_engineering_menu = flag_engineering_menu;
	}
}
