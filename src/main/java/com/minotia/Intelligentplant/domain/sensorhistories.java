/*
 * Holds a parsed sensor-history reply: a result code, error text and a Data block with day, week
 * and month info text, plus day, week and month arrays for each measure, all four starting null.
 */
package com.minotia.Intelligentplant.domain;

/**
 * 描述：解析传感器历史记录
 */
public class sensorhistories {

    public int ResultCode;
    public String ErrorMessage;

    public DataBean Data;

    public class DataBean {
        public String DayInfo = "";
        public String WeekInfo = "";
        public String MonthInfo = "";

        public class myData{
          public String[] day;
          public String[] week;
          public String[] month;
        }

        public myData EC = null;
        public myData Temperature = null;
        public myData Light = null;
        public myData Moisture = null;
    }
}
