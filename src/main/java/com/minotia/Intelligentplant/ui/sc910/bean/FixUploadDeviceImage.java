/*
 * Holds one response made of a result code, an error message and a single Data record, which
 * describes a device, its zone and network state, and four sensor readings. Data, Temperature, EC,
 * PH, Ligth and ByGateways are all inner (non-static) classes, so each instance must be created
 * through an existing FixUploadDeviceImage, as in response.new Data(). The four reading classes
 * declare the same seven fields but share no supertype, so code that reads them must handle each
 * class separately. Every member is a plain accessor pair with no validation: unset references
 * read as null and unset numbers read as zero.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

import java.util.List;

public class FixUploadDeviceImage {

    /**
     * Stays 0 until set. No member here checks this value or links it to ErrorMessage or Data.
     */
    private int ResultCode;
    private String ErrorMessage;
    /**
     * The field and the nested type share the name Data. Type positions below use the fully
     * qualified name so the type reads apart from the field. The field is null until setData is
     * called.
     */
    private Data Data;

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

    /**
     * Returns the stored reference itself, so changes made through it show up in this response.
     */
    public com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Data getData() {
        return Data;
    }

    public void setData(com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Data data) {
        Data = data;
    }

    /**
     * As a non-static inner class, Data needs an enclosing FixUploadDeviceImage to be created, as
     * in response.new Data(). A plain new Data() in code that has no enclosing instance does not
     * compile.
     */
    public class Data {

        private int UserID;
        private int DeviceType;
        private int RecordAmount;
        private int WorkMode;
        /**
         * Kept as a double. No method converts it to or from the CUTC string.
         */
        private double UTCInt;
        /**
         * DeviceMAC and Mac are separate fields, as are DeviceSN and SN. No method here copies or
         * compares one against the other, so each must be set on its own.
         */
        private String DeviceMAC;
        private String DeviceSN;
        private String CUTC;
        private int RSSI;
        private String Mac;
        private String TransKey;
        private int Status;
        private String StatusName;
        private String Location;
        /**
         * VersionMain/VersionSub and MainVersion/SubVersion are two independent pairs. Setting one
         * pair leaves the other at its own value, which is 0 if it was never set.
         */
        private int VersionMain;
        private int VersionSub;
        private int MainVersion;
        private int SubVersion;
        /**
         * Each of these four readings is null until its setter runs, so callers need a null check
         * before reading its Value or Unit.
         */
        private com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Temperature Temperature;
        private com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.EC EC;
        private com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.PH PH;
        private com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Ligth Ligth;
        private String ZoneName;
        private String ZonePhoto;
        private String DeviceTypeName;
        private String NetStatusName;
        private String NetUpdateTime;
        private String NetUpdateTimeString;
        /**
         * ByGateway is a single String while ByGateways below is a list, and nothing keeps the two
         * in step.
         */
        private String ByGateway;
        private String BindDeviceSensor;
        private String IsRainDelay;
        private String SourceData;
        /**
         * Null, not an empty list, until setByGateways is called.
         */
        private List<com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.ByGateways> ByGateways;
        private int NetStatus;
        private String SN;

        public int getUserID() {
            return UserID;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }

        public int getDeviceType() {
            return DeviceType;
        }

        public void setDeviceType(int deviceType) {
            DeviceType = deviceType;
        }

        public int getRecordAmount() {
            return RecordAmount;
        }

        public void setRecordAmount(int recordAmount) {
            RecordAmount = recordAmount;
        }

        public int getWorkMode() {
            return WorkMode;
        }

        public void setWorkMode(int workMode) {
            WorkMode = workMode;
        }

        public double getUTCInt() {
            return UTCInt;
        }

        /**
         * The parameter shares the field's name, so this. is required. Without it the assignment
         * would write the parameter to itself and the field would stay 0.0. The setters for CUTC,
         * RSSI, EC, PH and SN rely on this. in the same way.
         */
        public void setUTCInt(double UTCInt) {
            this.UTCInt = UTCInt;
        }

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public String getDeviceSN() {
            return DeviceSN;
        }

        public void setDeviceSN(String deviceSN) {
            DeviceSN = deviceSN;
        }

        public String getCUTC() {
            return CUTC;
        }

        public void setCUTC(String CUTC) {
            this.CUTC = CUTC;
        }

        public int getRSSI() {
            return RSSI;
        }

        public void setRSSI(int RSSI) {
            this.RSSI = RSSI;
        }

        public String getMac() {
            return Mac;
        }

        public void setMac(String mac) {
            Mac = mac;
        }

        public String getTransKey() {
            return TransKey;
        }

        public void setTransKey(String transKey) {
            TransKey = transKey;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public String getStatusName() {
            return StatusName;
        }

        public void setStatusName(String statusName) {
            StatusName = statusName;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public int getVersionMain() {
            return VersionMain;
        }

        public void setVersionMain(int versionMain) {
            VersionMain = versionMain;
        }

        public int getVersionSub() {
            return VersionSub;
        }

        public void setVersionSub(int versionSub) {
            VersionSub = versionSub;
        }

        public int getMainVersion() {
            return MainVersion;
        }

        public void setMainVersion(int mainVersion) {
            MainVersion = mainVersion;
        }

        public int getSubVersion() {
            return SubVersion;
        }

        public void setSubVersion(int subVersion) {
            SubVersion = subVersion;
        }

        /**
         * The fully qualified return type keeps the type distinct from the Temperature field of
         * the same name.
         */
        public com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Temperature getTemperature() {
            return Temperature;
        }

        public void setTemperature(com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Temperature temperature) {
            Temperature = temperature;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.EC getEC() {
            return EC;
        }

        public void setEC(com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.EC EC) {
            this.EC = EC;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.PH getPH() {
            return PH;
        }

        public void setPH(com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.PH PH) {
            this.PH = PH;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Ligth getLigth() {
            return Ligth;
        }

        public void setLigth(com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.Ligth ligth) {
            Ligth = ligth;
        }

        public String getZoneName() {
            return ZoneName;
        }

        public void setZoneName(String zoneName) {
            ZoneName = zoneName;
        }

        public String getZonePhoto() {
            return ZonePhoto;
        }

        public void setZonePhoto(String zonePhoto) {
            ZonePhoto = zonePhoto;
        }

        public String getDeviceTypeName() {
            return DeviceTypeName;
        }

        public void setDeviceTypeName(String deviceTypeName) {
            DeviceTypeName = deviceTypeName;
        }

        public String getNetStatusName() {
            return NetStatusName;
        }

        public void setNetStatusName(String netStatusName) {
            NetStatusName = netStatusName;
        }

        public String getNetUpdateTime() {
            return NetUpdateTime;
        }

        public void setNetUpdateTime(String netUpdateTime) {
            NetUpdateTime = netUpdateTime;
        }

        public String getNetUpdateTimeString() {
            return NetUpdateTimeString;
        }

        public void setNetUpdateTimeString(String netUpdateTimeString) {
            NetUpdateTimeString = netUpdateTimeString;
        }

        public String getByGateway() {
            return ByGateway;
        }

        public void setByGateway(String byGateway) {
            ByGateway = byGateway;
        }

        public String getBindDeviceSensor() {
            return BindDeviceSensor;
        }

        public void setBindDeviceSensor(String bindDeviceSensor) {
            BindDeviceSensor = bindDeviceSensor;
        }

        public String getIsRainDelay() {
            return IsRainDelay;
        }

        public void setIsRainDelay(String isRainDelay) {
            IsRainDelay = isRainDelay;
        }

        public String getSourceData() {
            return SourceData;
        }

        public void setSourceData(String sourceData) {
            SourceData = sourceData;
        }

        public List<com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.ByGateways> getByGateways() {
            return ByGateways;
        }

        /**
         * Stores the caller's list reference as given, so later additions or removals on that list
         * are visible through getByGateways.
         */
        public void setByGateways(List<com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage.ByGateways> byGateways) {
            ByGateways = byGateways;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }

        public String getSN() {
            return SN;
        }

        public void setSN(String SN) {
            this.SN = SN;
        }
    }

    /**
     * Has the same seven fields as EC, PH and Ligth but no common supertype with them, so a change
     * to one class's fields is not carried to the others. It is also an inner class and needs an
     * enclosing instance to be created.
     */
    public class Temperature {

        private String DeviceMAC;
        private int SensorType;
        private String SensorSN;
        /**
         * FormatValue and Value are stored independently. Nothing here derives the string from the
         * number, so the two can disagree.
         */
        private String FormatValue;
        private String Unit;
        /**
         * Defaults to 0.0 when never set, which cannot be told apart from a real zero reading.
         */
        private double Value;
        private int NetStatus;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public int getSensorType() {
            return SensorType;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public double getValue() {
            return Value;
        }

        public void setValue(double value) {
            Value = value;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }
    }

    /**
     * Mirrors Temperature field by field. As a separate inner class it also needs an enclosing
     * FixUploadDeviceImage, as in response.new EC().
     */
    public class EC {

        private String DeviceMAC;
        private int SensorType;
        private String SensorSN;
        private String FormatValue;
        private String Unit;
        private double Value;
        private int NetStatus;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public int getSensorType() {
            return SensorType;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public double getValue() {
            return Value;
        }

        public void setValue(double value) {
            Value = value;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }
    }

    /**
     * Mirrors Temperature field by field. A PH reading can only be created through an enclosing
     * FixUploadDeviceImage instance.
     */
    public class PH {

        private String DeviceMAC;
        private int SensorType;
        private String SensorSN;
        private String FormatValue;
        private String Unit;
        private double Value;
        private int NetStatus;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public int getSensorType() {
            return SensorType;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public double getValue() {
            return Value;
        }

        public void setValue(double value) {
            Value = value;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }
    }

    /**
     * Mirrors Temperature field by field. A Ligth reading can only be created through an enclosing
     * FixUploadDeviceImage instance.
     */
    public class Ligth {

        private String DeviceMAC;
        private int SensorType;
        private String SensorSN;
        private String FormatValue;
        private String Unit;
        private double Value;
        private int NetStatus;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public int getSensorType() {
            return SensorType;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public String getUnit() {
            return Unit;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public double getValue() {
            return Value;
        }

        public void setValue(double value) {
            Value = value;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }
    }

    /**
     * Declares no members, so each element of the ByGateways list exposes no data through this
     * type. It is also an inner class and needs an enclosing instance to be created.
     */
    public class ByGateways {
    }
}
