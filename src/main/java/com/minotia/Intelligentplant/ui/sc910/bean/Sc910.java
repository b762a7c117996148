/*
 * Holds an SC910 device's record: a nickname, one current Plant, and a list of earlier Plants,
 * each with its own list of Photos. Every String starts as "" and every list as an empty
 * ArrayList, so a new object gives empty values instead of null. The list getters return the
 * stored list itself, so callers change it in place. Plants only subclasses Plant, which gives the
 * history list its own element type with the same fields.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Written for the missing bean of an SC910 device's JsonData: its nickname, the current plant and
 * the earlier plants, each with its photo time line. Empty values stand for "no plant" and "no
 * photos", which the screens test with equals("") and size().
 */
public class Sc910 {

    /**
     * Non-null defaults let screens call equals and size without null checks, as long as no setter
     * is given null.
     */
    private String nickname = "";
    private Plant plant = new Plant();
    /**
     * There is no setter, so callers fill the history through getPlants().add on this same list.
     */
    private List<Plants> plants = new ArrayList<>();

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Plant getPlant() {
        return plant;
    }

    /**
     * Replaces the whole current plant; passing a new Plant() returns it to the empty state.
     */
    public void setPlant(Plant plant) {
        this.plant = plant;
    }

    public List<Plants> getPlants() {
        return plants;
    }

    /**
     * The current plant; starttime, endtime, seedpotkit, nutrientdiddate and recordtime are
     * seconds stamps.
     */
    public static class Plant {
        private String mac = "";
        private String plantid = "";
        private String starttime = "";
        private String endtime = "";
        private String harvestinfo = "";
        private String plantname = "";
        private String workmode = "";
        private String seedpotkit = "";
        /**
         * Starts empty. setPhotos swaps in the given list object instead of copying into this one.
         */
        private List<Photos> photos = new ArrayList<>();
        private String nutrientperiod = "";
        private String nutrientdiddate = "";

        public String getMac() { return mac; }
        public void setMac(String mac) { this.mac = mac; }
        public String getPlantid() { return plantid; }
        public void setPlantid(String plantid) { this.plantid = plantid; }
        public String getStarttime() { return starttime; }
        public void setStarttime(String starttime) { this.starttime = starttime; }
        public String getEndtime() { return endtime; }
        public void setEndtime(String endtime) { this.endtime = endtime; }
        public String getHarvestinfo() { return harvestinfo; }
        public void setHarvestinfo(String harvestinfo) { this.harvestinfo = harvestinfo; }
        public String getPlantname() { return plantname; }
        public void setPlantname(String plantname) { this.plantname = plantname; }
        public String getWorkmode() { return workmode; }
        public void setWorkmode(String workmode) { this.workmode = workmode; }
        public String getSeedpotkit() { return seedpotkit; }
        public void setSeedpotkit(String seedpotkit) { this.seedpotkit = seedpotkit; }
        /**
         * Returns the live list, so added photos become part of this plant directly.
         */
        public List<Photos> getPhotos() { return photos; }
        public void setPhotos(List<Photos> photos) { this.photos = photos; }
        public String getNutrientperiod() { return nutrientperiod; }
        public void setNutrientperiod(String nutrientperiod) { this.nutrientperiod = nutrientperiod; }
        public String getNutrientdiddate() { return nutrientdiddate; }
        public void setNutrientdiddate(String nutrientdiddate) { this.nutrientdiddate = nutrientdiddate; }
    }

    /**
     * An earlier plant of the device, with the same fields as Plant.
     */
    public static class Plants extends Plant {
    }

    /**
     * One photo entry whose plantid and mac fields can tie it to its plant.
     */
    public static class Photos {
        /**
         * plantid, mac, localpic and ps have setters only, so within this class they can be
         * written but not read back.
         */
        private String plantid = "";
        private String mac = "";
        private String cloudpic = "";
        private String localpic = "";
        private String ps = "";
        private String recordtime = "";

        public void setPlantid(String plantid) { this.plantid = plantid; }
        public void setMac(String mac) { this.mac = mac; }
        public String getCloudpic() { return cloudpic; }
        public void setCloudpic(String cloudpic) { this.cloudpic = cloudpic; }
        public void setLocalpic(String localpic) { this.localpic = localpic; }
        public void setPs(String ps) { this.ps = ps; }
        /**
         * Kept as a string, so it must be parsed before photos are ordered by time.
         */
        public String getRecordtime() { return recordtime; }
        public void setRecordtime(String recordtime) { this.recordtime = recordtime; }
    }
}
