/*
 * Holds per-day display state for a cycle view: a date, today and selected flags, an ovulation
 * flag, a record flag, a record id and a type code. setMyDailyRecord fills the date and three of
 * the flags together. bLHrecord, the id and the type are set separately, through their own setters
 * or the public fields.
 */
package com.zalrelix.common.dataclass;

import hirondelle.date4j.DateTime;

public class MyMenstruationRecordFlags {

    private DateTime dateTime;
    private boolean is_lhovulation;
    private boolean is_today;
    private boolean is_selected;
    private boolean bLHrecord;

    /**
     * Set to -1 by the constructor; callers write it directly as a public field.
     */
    public int mMenstruationRecordID;
    /**
     * Starts at MENSTRUATION_TYPENONE (0); setType writes any int without checking it against 0 to
     * 5.
     */
    public int mMenstrucationType;
    public static final int MENSTRUATION_TYPENONE = 0;
    public static final int MENSTRUATION_TYPE1=1;
    public static final int MENSTRUATION_TYPE2=2;
    public static final int MENSTRUATION_TYPE3=3;
    public static final int MENSTRUATION_TYPE4=4;
    public static final int MENSTRUATION_TYPE5=5;

    /**
     * bLHrecord is not set here and starts false by Java default.
     */
    public MyMenstruationRecordFlags() {
        setDateTime(null);
        setIs_selected(false);
        setIs_today(false);
        setIs_lhovulation(false);

        mMenstruationRecordID = -1;
        mMenstrucationType=MyMenstruationRecordFlags.MENSTRUATION_TYPENONE;
    }

    /**
     * Leaves bLHrecord, the record id and the type unchanged.
     */
    public void setMyDailyRecord(DateTime dateTime,
                                 boolean is_today,
                                 boolean is_selected,
                                 boolean is_lhovulation) {
        this.dateTime = dateTime;
        this.is_today = is_today;
        this.is_selected = is_selected;
        this.is_lhovulation = is_lhovulation;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setType(int type) {
        this.mMenstrucationType = type;
    }

    public boolean isIs_today() {
        return is_today;
    }

    public void setIs_today(boolean is_today) {
        this.is_today = is_today;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public boolean isIs_lhovulation() {
        return is_lhovulation;
    }

    public void setIs_lhovulation(boolean is_lhovulation) {
        this.is_lhovulation = is_lhovulation;
    }

    public boolean isbLHrecord() {
        return bLHrecord;
    }

    public void setbLHrecord(boolean bLHrecord) {
        this.bLHrecord = bLHrecord;
    }
}
