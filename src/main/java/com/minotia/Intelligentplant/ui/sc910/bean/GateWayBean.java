/*
 * Holds one response made of a result code, an error message and a list of gateway records. Each
 * record is a DataBean carrying identity, mode, network status, version and owner fields. Unlike
 * the inner classes of the device response, DataBean is a static nested class, so new
 * GateWayBean.DataBean() works without any GateWayBean instance. Several fields are typed Object,
 * which leaves their runtime type to whatever sets them. The accessors only store and return
 * values; nothing checks one field or derives it from another.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

import java.util.List;

public class GateWayBean {

    private int ResultCode;
    private String ErrorMessage;
    /**
     * Null until setData runs, so a response that never received records is distinct from one
     * holding an empty list.
     */
    private List<DataBean> Data;

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public List<DataBean> getData() {
        return Data;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * through getData.
     */
    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * As a static nested class, each list entry holds no link to the enclosing response object.
     */
    public static class DataBean {

        private int UserID;
        /**
         * Declared as Object, so readers must test the value's type and cast it before use. The
         * same holds for DeviceInfo, BleMac, SourceData, DeviceTimeString, CID, Location and
         * UserHost.
         */
        private Object RawUrl;
        private String Mac;
        private String GatewayName;
        private int GatewayMode;
        private String GatewayModeName;
        private String Icon;
        private Object DeviceInfo;
        private double BleVer;
        private Object BleMac;
        private String NetUpdateTime;
        private String NetUpdateTimeString;
        private int NetStatus;
        private String NetStatusName;
        private Object SourceData;
        /**
         * MainVersion and SubVersion are plain ints, and no combined version value is computed
         * from them here.
         */
        private int MainVersion;
        private int SubVersion;
        /**
         * Held in a 32-bit int, so it cannot store values above 2,147,483,647. UTCInt below uses a
         * double instead.
         */
        private int TimeStamp;
        private int Status;
        private Object DeviceTimeString;
        private Object CID;
        private String SN;
        private Object Location;
        private double UTCInt;
        private String UserEmail;
        private Object UserHost;

        public int getUserID() {
            return UserID;
        }

        /**
         * Every setter in DataBean names its parameter the same as its field, so each one relies
         * on this. to reach the field. Without it the field would keep its default.
         */
        public void setUserID(int UserID) {
            this.UserID = UserID;
        }

        public Object getRawUrl() {
            return RawUrl;
        }

        public void setRawUrl(Object RawUrl) {
            this.RawUrl = RawUrl;
        }

        public String getMac() {
            return Mac;
        }

        public void setMac(String Mac) {
            this.Mac = Mac;
        }

        public String getGatewayName() {
            return GatewayName;
        }

        public void setGatewayName(String GatewayName) {
            this.GatewayName = GatewayName;
        }

        public int getGatewayMode() {
            return GatewayMode;
        }

        public void setGatewayMode(int GatewayMode) {
            this.GatewayMode = GatewayMode;
        }

        public String getGatewayModeName() {
            return GatewayModeName;
        }

        public void setGatewayModeName(String GatewayModeName) {
            this.GatewayModeName = GatewayModeName;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public Object getDeviceInfo() {
            return DeviceInfo;
        }

        public void setDeviceInfo(Object DeviceInfo) {
            this.DeviceInfo = DeviceInfo;
        }

        public double getBleVer() {
            return BleVer;
        }

        public void setBleVer(double BleVer) {
            this.BleVer = BleVer;
        }

        public Object getBleMac() {
            return BleMac;
        }

        public void setBleMac(Object BleMac) {
            this.BleMac = BleMac;
        }

        public String getNetUpdateTime() {
            return NetUpdateTime;
        }

        public void setNetUpdateTime(String NetUpdateTime) {
            this.NetUpdateTime = NetUpdateTime;
        }

        public String getNetUpdateTimeString() {
            return NetUpdateTimeString;
        }

        public void setNetUpdateTimeString(String NetUpdateTimeString) {
            this.NetUpdateTimeString = NetUpdateTimeString;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public void setNetStatus(int NetStatus) {
            this.NetStatus = NetStatus;
        }

        public String getNetStatusName() {
            return NetStatusName;
        }

        public void setNetStatusName(String NetStatusName) {
            this.NetStatusName = NetStatusName;
        }

        public Object getSourceData() {
            return SourceData;
        }

        public void setSourceData(Object SourceData) {
            this.SourceData = SourceData;
        }

        public int getMainVersion() {
            return MainVersion;
        }

        public void setMainVersion(int MainVersion) {
            this.MainVersion = MainVersion;
        }

        public int getSubVersion() {
            return SubVersion;
        }

        public void setSubVersion(int SubVersion) {
            this.SubVersion = SubVersion;
        }

        public int getTimeStamp() {
            return TimeStamp;
        }

        public void setTimeStamp(int TimeStamp) {
            this.TimeStamp = TimeStamp;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public Object getDeviceTimeString() {
            return DeviceTimeString;
        }

        public void setDeviceTimeString(Object DeviceTimeString) {
            this.DeviceTimeString = DeviceTimeString;
        }

        public Object getCID() {
            return CID;
        }

        public void setCID(Object CID) {
            this.CID = CID;
        }

        public String getSN() {
            return SN;
        }

        public void setSN(String SN) {
            this.SN = SN;
        }

        public Object getLocation() {
            return Location;
        }

        public void setLocation(Object Location) {
            this.Location = Location;
        }

        public double getUTCInt() {
            return UTCInt;
        }

        public void setUTCInt(double UTCInt) {
            this.UTCInt = UTCInt;
        }

        public String getUserEmail() {
            return UserEmail;
        }

        public void setUserEmail(String UserEmail) {
            this.UserEmail = UserEmail;
        }

        public Object getUserHost() {
            return UserHost;
        }

        public void setUserHost(Object UserHost) {
            this.UserHost = UserHost;
        }
    }
}
