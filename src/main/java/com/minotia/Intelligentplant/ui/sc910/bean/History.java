package com.minotia.Intelligentplant.ui.sc910.bean;

/**
 * Written for the missing watering history row of SetWaterActivity: one "time,date,state" record
 * of prefs sc910History, state "01" meaning the water was opened.
 */
public class History {
    private String time;
    private String date;
    private String state;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
