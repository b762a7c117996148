/*
 * Holds a response made of a result code, an error message and a list of gardens. Each garden
 * lists its devices, and each device can carry one watering history record. Every class in the
 * tree implements Serializable, so the whole object graph can go through Java serialization as
 * long as the lists assigned are serializable too. The classes only store and return values: no
 * getter or setter validates, converts or copies anything.
 */
package com.minotia.Intelligentplant.ui.SceneActivity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared in any of these classes, so Java computes one from each class's
 * shape. Adding, removing or renaming members changes it, and copies serialized before such a
 * change fail to read back.
 */
public class SceneBean implements Serializable{

    /**
     * Fields keep their capitalized names and hold null or 0 until a setter runs.
     */
    private String ErrorMessage;
    private int ResultCode;

    /**
     * getData returns null, not an empty list, if setData was never called. setData stores the
     * caller's list itself, so later changes made through either reference are seen by both.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int ResultCode) {
        this.ResultCode = ResultCode;
    }

    /**
     * One garden. For a DataBean to serialize, its Devices list must hold serializable elements at
     * run time, which DevicesBean is.
     */
    public static class DataBean implements Serializable{
        private String Background;
        private int GardenId;
        private String GardenName;
        private String Location;
        private int UserId;
        private List<DevicesBean> Devices;

        private String Environment;
        /**
         * Starts false, the same as Java's default for a boolean field. It is read through
         * getIsVacationMode, not through an isX method.
         */
        private boolean IsVacationMode=false;

        public String getBackground() {
            return Background;
        }

        public void setBackground(String Background) {
            this.Background = Background;
        }

        public int getGardenId() {
            return GardenId;
        }

        public void setGardenId(int GardenId) {
            this.GardenId = GardenId;
        }

        public String getGardenName() {
            return GardenName;
        }

        public void setGardenName(String GardenName) {
            this.GardenName = GardenName;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public List<DevicesBean> getDevices() {
            return Devices;
        }

        public void setDevices(List<DevicesBean> Devices) {
            this.Devices = Devices;
        }

        public String getEnvironment() {
            return Environment;
        }

        public void setEnvironment(String environment) {
            Environment = environment;
        }

        public void setIsVacationMode(boolean isVacationMode) {
            IsVacationMode = isVacationMode;
        }

        public boolean getIsVacationMode() {
            return IsVacationMode;
        }

        /**
         * One device in a garden. Battery and batteryPercent are separate fields: setBattery does
         * not touch batteryPercent, and neither is derived from the other here.
         */
        public static class DevicesBean implements Serializable{
            private String SN ;
            private int Battery;
            private int DeviceType;
            private String Mac;
            private int NextRunTime;
            private int Rssi;


            private int Status;
            private String StatusName;

            /**
             * Starts as the string "999" rather than null, so getBatteryPercent returns that text
             * for any device whose percent was never set.
             */
            private String batteryPercent="999";

            public int getBattery() {
                return Battery;
            }

            public void setBattery(int Battery) {
                this.Battery = Battery;
            }

            public int getDeviceType() {
                return DeviceType;
            }

            public void setDeviceType(int DeviceType) {
                this.DeviceType = DeviceType;
            }

            public String getMac() {
                return Mac;
            }

            public void setMac(String Mac) {
                this.Mac = Mac;
            }

            public int getNextRunTime() {
                return NextRunTime;
            }

            public void setNextRunTime(int NextRunTime) {
                this.NextRunTime = NextRunTime;
            }

            public int getRssi() {
                return Rssi;
            }

            public void setRssi(int Rssi) {
                this.Rssi = Rssi;
            }

            public String getSN() {
                return SN;
            }

            public void setSN(String SN) {
                this.SN = SN;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int Status) {
                this.Status = Status;
            }

            public String getStatusName() {
                return StatusName;
            }

            public void setStatusName(String StatusName) {
                this.StatusName = StatusName;
            }

            public String getBatteryPercent() {
                return batteryPercent;
            }

            public void setBatteryPercent(String batteryPercent) {
                this.batteryPercent = batteryPercent;
            }


            /**
             * Inside DevicesBean, the simple name WateredHistory in an expression means this
             * field, because Java prefers a variable over a type when a name could be either. Used
             * as a type name, it still means SceneBean.WateredHistory.
             */
            private WateredHistory WateredHistory;

            public WateredHistory getWateredHistory() {
                return WateredHistory;
            }
            public void setWateredHistory(WateredHistory history) {
                this.WateredHistory = history;
            }


        }

    }


    /**
     * Declared on SceneBean rather than inside DevicesBean, so it can be named on its own as
     * SceneBean.WateredHistory. Every field is a plain value with pass-through accessors.
     */
    public static class WateredHistory implements Serializable
    {
        private String DeviceMAC;
        private int HistoryType;
        private String HistoryTypeName;
        private int ID;
        private int MotionController;
        private String MotionControllerName;
        private int MotionResult;
        private String MotionResultName;
        private int MotionType;
        private String MotionTypeName;
        /**
         * Time is held three ways: TimeStamp as text, TimeStampInt as an int, and UpdateTimeUTCInt
         * typed as a String. The accessors pass each one through unconverted, so callers must
         * parse UpdateTimeUTCInt themselves before any numeric use.
         */
        private String TimeStamp;
        private int TimeStampInt;
        private int TimerIndex;
        private String TimerName;
        private String TimerType;
        private String UpdateTime;
        private String UpdateTimeUTCInt;
        private int UserID;

        public String getDeviceMAC(){
            return DeviceMAC;
        }

        public void setDeviceMAC(String device){
            DeviceMAC = device;
        }

        public int getHistoryType(){
            return HistoryType;
        }

        public void setHistoryType(int historyType){
            HistoryType = historyType;
        }

        public String getHistoryTypeName(){
            return HistoryTypeName;
        }

        public void setHistoryTypeName(String historyTypeName){
            HistoryTypeName = historyTypeName;
        }

        public int getID(){
            return ID;
        }

        public void setID(int id){
            ID = id;
        }

        public int getMotionController(){
            return MotionController;
        }

        public void setMotionController(int MC){
            MotionController = MC;
        }

        public String getMotionControllerName(){
            return MotionControllerName;
        }

        public void setMotionControllerName(String MCName){
            MotionControllerName = MCName;
        }

        public int getMotionResult(){
            return MotionResult;
        }

        public void setMotionResult(int MR){
            MotionResult = MR;
        }

        public String getMotionResultName(){
            return MotionResultName;
        }

        public void setMotionResultName(String MRName){
            MotionResultName = MRName;
        }

        public int getMotionType(){
            return MotionType;
        }

        public void setMotionType(int MT){
            MotionType = MT;
        }

        public String getMotionTypeName(){
            return MotionTypeName;
        }

        public void setMotionTypeName(String MTName){
            MotionTypeName = MTName;
        }

        public String getTimeStamp(){
            return TimeStamp;
        }

        public void setTimeStamp(String TS){
            TimeStamp = TS;
        }

        public int getTimeStampInt(){
            return TimeStampInt;
        }

        public void setTimeStampInt(int TSI){
            TimeStampInt = TSI;
        }

        public int getTimerIndex(){
            return TimerIndex;
        }

        public void setTimerIndex(int TI){
            TimerIndex = TI;
        }

        public String getTimerName(){
            return TimerName;
        }

        public void setTimerName(String name){
            TimerName = name;
        }

        public String getTimerType(){
            return TimerType;
        }

        public void setTimerType(String TT){
            TimerType = TT;
        }

        public String getUpdateTime(){
            return UpdateTime;
        }

        public void setUpdateTime(String UT){
            UpdateTime = UT;
        }

        public String getUpdateTimeUTCInt(){
            return UpdateTimeUTCInt;
        }

        public void setUpdateTimeUTCInt(String UTI){
            UpdateTimeUTCInt = UTI;
        }

        public int getUserID(){
            return UserID;
        }

        public void setUserID(int UI){
            UserID = UI;
        }


    }


}
