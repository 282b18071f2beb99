/*
 * Holds one day's display state: a date, five boolean flags, and whether the day is today or
 * selected. Callers fill it either field by field or with all five flags at once through
 * setMyDailyRecord, then read the values back through the is/get accessors. It only stores values
 * and has no logic or persistence of its own.
 */
package com.zalrelix.common.dataclass;

import hirondelle.date4j.DateTime;

public class MyDailyRecordFlags {

    private DateTime dateTime;
    private boolean b_tv_5; // Blue
    private boolean b_tv_3; // Red
    private boolean b_tv_7; // Orange
    private boolean b_tv_6; // Green
    private boolean b_tv_4; // Purple
    private boolean is_today;
    private boolean is_selected;


    /**
     * Clears the date and the five flags; is_today and is_selected are not touched here and start
     * false as Java boolean field defaults.
     */
    public MyDailyRecordFlags() {
        setDateTime(null);
        setb_tv_5(false);
        setb_tv_3(false);
        setb_tv_7(false);
        setb_tv_6(false);
        setb_tv_4(false);
    }

    /**
     * Arguments are matched to fields by the color in their names, not by the numbers in the field
     * names: the first argument goes to b_tv_3 and the fifth to b_tv_7. is_today and is_selected
     * keep their previous values.
     */
    public void setMyDailyRecord(DateTime dateTime,
                                 boolean i_1red,
                                 boolean i_2purple,
                                 boolean i_3blue,
                                 boolean i_4green,
                                 boolean i_5orange) {
        this.dateTime = dateTime;
        this.b_tv_3 = i_1red;
        this.b_tv_4 = i_2purple;
        this.b_tv_5 = i_3blue;
        this.b_tv_6 = i_4green;
        this.b_tv_7 = i_5orange;
    }

    public boolean isb_tv_5() {
        return b_tv_5;
    }

    public void setb_tv_5(boolean i_1blue) {
        this.b_tv_5 = i_1blue;
    }

    public boolean isb_tv_3() {
        return b_tv_3;
    }

    public void setb_tv_3(boolean i_2red) {
        this.b_tv_3 = i_2red;
    }

    public boolean isb_tv_7() {
        return b_tv_7;
    }

    public void setb_tv_7(boolean i_3orange) {
        this.b_tv_7 = i_3orange;
    }

    public boolean isb_tv_6() {
        return b_tv_6;
    }

    public void setb_tv_6(boolean i_4green) {
        this.b_tv_6 = i_4green;
    }

    public boolean isb_tv_4() {
        return b_tv_4;
    }

    public void setb_tv_4(boolean i_5purple) {
        this.b_tv_4 = i_5purple;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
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
}
