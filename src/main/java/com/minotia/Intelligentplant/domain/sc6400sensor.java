/*
 * Holds one sensor record: the main gateway MAC, a source MAC (fromMAC), a sensor type and four
 * numbered value slots with a max and a min for each, plus an update time. All fields are public
 * strings that start empty, never null.
 */
package com.minotia.Intelligentplant.domain;

public class sc6400sensor {
    public String ID = "";
    public String MAC = ""; //主网关MAC地址
    public String fromMAC = "";
    public String sensorType = ""; //传感器类型
    public String sensor1Value = ""; //传感器数值
    public String sensor1ValueMax = "";
    public String sensor1ValueMin = "";
    public String sensor2Value = ""; //传感器数值
    public String sensor2ValueMax = "";
    public String sensor2ValueMin = "";
    public String sensor3Value = ""; //传感器数值
    public String sensor3ValueMax = "";
    public String sensor3ValueMin = "";
    public String sensor4Value = ""; //传感器数值
    public String sensor4ValueMax = "";
    public String sensor4ValueMin = "";

    public String updatetime = ""; //更新时间
}
