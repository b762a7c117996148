package com.minotia.Intelligentplant.domain;

import java.io.Serializable;

/**
 * Written for the missing row class of the device table (database/DeviceDatabaseHelper); the
 * fields follow the table's columns. Passed between screens in intent extras.
 */
public class device implements Serializable {
    public String ID = "";
    public String SN = "";
    public String MAC = "";
    public String TransKey = "";
    public String TimeStamp = "";
    public String secseqNum = "";
    public String DeviceType = "";
    public String MainVersion = "";
    public String SubVersion = "";
    public String Rssi = "";
    public String Photo = "";
    /**
     * The device's state as JSON (JSON6400 or Sc910); "{}" until the device reports any.
     */
    public String JsonData = "{}";
    public String ZoneName = "";
    public String NetStatus = "";
}
