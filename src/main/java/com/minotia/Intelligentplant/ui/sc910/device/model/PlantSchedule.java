package com.minotia.Intelligentplant.ui.sc910.device.model;

/**
 * Written for the missing light schedule Control910 reads from a light timer record: on and off
 * clock times (HH:mm) and the first and last day (MM/dd/yyyy).
 */
public class PlantSchedule {
    private String lightOn;
    private String lightOff;
    private String startDate;
    private String endDate;

    public PlantSchedule(String lightOn, String lightOff, String startDate, String endDate) {
        this.lightOn = lightOn;
        this.lightOff = lightOff;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getLightOn() {
        return lightOn;
    }

    public String getLightOff() {
        return lightOff;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
