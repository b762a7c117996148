package com.minotia.Intelligentplant.domain;

import java.util.List;

/**
 * Written for the missing Gson bean of an SC6400 controller's JsonData (device.JsonData).
 */
public class JSON6400 {
    public String status = "";
    public String isauto = "";
    public String battery = "";
    public String worktype = "";
    public String runleft = "";
    public String zonename = "";
    public String location = "";
    public Sensor sensor;
    /**
     * null while the controller has no plan.
     */
    public List<Rules> rules;

    public static class Sensor {
        public String mac = "";
        public String frommac = "";
        public String value1 = "";
        public String value2 = "";
        public String value3 = "";
    }

    public static class Rules {
        public String Name = "";
        public String RuleType = "";
        public String Cmd = "";
        public String RuleId = "";
    }
}
