package com.minotia.Intelligentplant.ui.sc910.device.model;

/**
 * Written for the missing watering schedule Control910 reads from a water timer record: waterings
 * per day, minutes per watering, and the first and last day (MM/dd/yyyy).
 */
public class WaterSchedule {
    private String frq;
    private String level;
    private String startDate;
    private String endDate;

    public WaterSchedule(String frq, String level, String startDate, String endDate) {
        this.frq = frq;
        this.level = level;
        this.startDate = startDate;
        this.endDate = endDate;
    }

}
