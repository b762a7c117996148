/*
 * Models a device record as nested holders: the outer Device pairs a result code and an error
 * message with one Data object, and Data carries the device's attributes plus four sensor readings
 * of the types Ligth, EC, PH and Temperature. Every method only reads or writes a single field;
 * nothing is computed, validated or copied, so objects and lists passed to setters are kept by
 * reference. All nested classes are inner (non-static) classes, so each instance has to be created
 * through an enclosing Device, as in device.new Data() or device.new EC(). Unset int fields read
 * as 0 and object fields as null, so a zero reading cannot be told apart from a missing one.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

import java.util.List;

/**
 * Outer holder; getData returns null until setData has been called, so callers reading nested
 * values must check for null first.
 */
public class Device {

    /**
     * A primitive int, so it starts at 0 and can never be null; a default 0 and an explicitly set
     * 0 look the same to callers.
     */
    private int ResultCode;
    private String ErrorMessage;
    /**
     * The field shares its name with the nested type Data; Java keeps variable and type names
     * apart, so this compiles and the simple name Data in a type position still means the inner
     * class.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public int getResultCode() {
        return ResultCode;
    }

    /**
     * Keeps the given reference as is: passing null clears the data, and later changes made to the
     * passed object show through getData.
     */
    public void setData(Data data) {
        Data = data;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    /**
     * Inner class, so each instance holds a hidden reference to the Device that created it and
     * cannot be built without one. The same-named Data in FixUpdateDeviceName is a separate type;
     * an object of one cannot be assigned to a variable of the other.
     */
    public class Data {
        private String BindDeviceSensor;
        private String ByGateway;
        /**
         * ByGateway and ByGateways are independent fields; setting one leaves the other unchanged.
         */
        private List<String> ByGateways;
        private String DeviceMAC;
        private String DeviceSN;
        private String DeviceTimeString;
        /**
         * DeviceType and DeviceTypeName are stored separately and nothing here keeps them in step,
         * so a caller that changes one has to set the other itself to keep them consistent.
         */
        private int DeviceType;
        private String DeviceTypeName;
        /**
         * The fully qualified type names used for EC, PH and Temperature name the same nested
         * classes of Device that the short names would.
         */
        private com.minotia.Intelligentplant.ui.sc910.bean.Device.EC EC;
        private String IsRainDelay;
        private String JsonData;
        private Ligth Ligth;
        private String Location;
        private String Mac;
        /**
         * MainVersion, SubVersion, VersionMain and VersionSub are four separate ints; none is
         * derived from another, and each reads 0 until set.
         */
        private int MainVersion;
        /**
         * NetStatus and NetStatusName are set independently; changing the number does not update
         * the name.
         */
        private int NetStatus;
        private String NetStatusName;
        private String NextRunTimeString;
        private PH PH;
        private int RSSI;
        private int RecordAmount;
        private String SN;
        private String SourceData;
        /**
         * Status and StatusName follow the same pattern as NetStatus: two fields with no link kept
         * between them.
         */
        private int Status;
        private String StatusName;
        private int SubVersion;
        private Temperature Temperature;
        /**
         * A 32-bit int, so it can hold at most 2147483647; this code fixes no unit for it.
         */
        private int TimeStamp;
        /**
         * Each entry is kept as an unparsed string; no structure is imposed on a timer here.
         */
        private List<String> Timers;
        private String TransKey;
        private String UserEmail;
        private int UserID;
        private int VersionMain;
        private int VersionSub;
        private int WorkMode;
        private String ZoneName;
        private String ZonePhoto;

        public String getBindDeviceSensor() {
            return BindDeviceSensor;
        }

        public String getByGateway() {
            return ByGateway;
        }

        public List<String> getByGateways() {
            return ByGateways;
        }

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public String getDeviceSN() {
            return DeviceSN;
        }

        public String getDeviceTimeString() {
            return DeviceTimeString;
        }

        public int getDeviceType() {
            return DeviceType;
        }

        public String getDeviceTypeName() {
            return DeviceTypeName;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.Device.EC getEC() {
            return EC;
        }

        public String getIsRainDelay() {
            return IsRainDelay;
        }

        public String getJsonData() {
            return JsonData;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.Device.Ligth getLigth() {
            return Ligth;
        }

        public String getLocation() {
            return Location;
        }

        public String getMac() {
            return Mac;
        }

        public int getMainVersion() {
            return MainVersion;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public String getNetStatusName() {
            return NetStatusName;
        }

        public String getNextRunTimeString() {
            return NextRunTimeString;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.Device.PH getPH() {
            return PH;
        }

        public int getRSSI() {
            return RSSI;
        }

        public int getRecordAmount() {
            return RecordAmount;
        }

        public String getSN() {
            return SN;
        }

        public String getSourceData() {
            return SourceData;
        }

        public int getStatus() {
            return Status;
        }

        public String getStatusName() {
            return StatusName;
        }

        public int getSubVersion() {
            return SubVersion;
        }

        public com.minotia.Intelligentplant.ui.sc910.bean.Device.Temperature getTemperature() {
            return Temperature;
        }

        public int getTimeStamp() {
            return TimeStamp;
        }

        public List<String> getTimers() {
            return Timers;
        }

        public String getTransKey() {
            return TransKey;
        }

        public String getUserEmail() {
            return UserEmail;
        }

        public int getUserID() {
            return UserID;
        }

        public int getVersionMain() {
            return VersionMain;
        }

        public int getVersionSub() {
            return VersionSub;
        }

        public int getWorkMode() {
            return WorkMode;
        }

        public String getZoneName() {
            return ZoneName;
        }

        public String getZonePhoto() {
            return ZonePhoto;
        }

        public void setBindDeviceSensor(String bindDeviceSensor) {
            BindDeviceSensor = bindDeviceSensor;
        }

        public void setByGateway(String byGateway) {
            ByGateway = byGateway;
        }

        /**
         * Stores the caller's list itself, so items added to that list afterwards appear in
         * getByGateways; passing null makes the getter return null.
         */
        public void setByGateways(List<String> byGateways) {
            ByGateways = byGateways;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public void setDeviceSN(String deviceSN) {
            DeviceSN = deviceSN;
        }

        public void setDeviceTimeString(String deviceTimeString) {
            DeviceTimeString = deviceTimeString;
        }

        public void setDeviceType(int deviceType) {
            DeviceType = deviceType;
        }

        public void setDeviceTypeName(String deviceTypeName) {
            DeviceTypeName = deviceTypeName;
        }

        public void setEC(com.minotia.Intelligentplant.ui.sc910.bean.Device.EC EC) {
            this.EC = EC;
        }

        public void setIsRainDelay(String isRainDelay) {
            IsRainDelay = isRainDelay;
        }

        public void setJsonData(String jsonData) {
            JsonData = jsonData;
        }

        public void setLigth(com.minotia.Intelligentplant.ui.sc910.bean.Device.Ligth ligth) {
            Ligth = ligth;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public void setMac(String mac) {
            Mac = mac;
        }

        public void setMainVersion(int mainVersion) {
            MainVersion = mainVersion;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }

        public void setNetStatusName(String netStatusName) {
            NetStatusName = netStatusName;
        }

        public void setNextRunTimeString(String nextRunTimeString) {
            NextRunTimeString = nextRunTimeString;
        }

        public void setPH(com.minotia.Intelligentplant.ui.sc910.bean.Device.PH PH) {
            this.PH = PH;
        }

        public void setRSSI(int rssi) {
            RSSI = rssi;
        }

        public void setRecordAmount(int recordAmount) {
            RecordAmount = recordAmount;
        }

        public void setSN(String sn) {
            SN = sn;
        }

        public void setSourceData(String sourceData) {
            SourceData = sourceData;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public void setStatusName(String statusName) {
            StatusName = statusName;
        }

        public void setSubVersion(int subVersion) {
            SubVersion = subVersion;
        }

        public void setTemperature(com.minotia.Intelligentplant.ui.sc910.bean.Device.Temperature temperature) {
            Temperature = temperature;
        }

        public void setTimeStamp(int timeStamp) {
            TimeStamp = timeStamp;
        }

        /**
         * Like setByGateways, keeps the given list by reference, so later changes to that list are
         * visible through getTimers.
         */
        public void setTimers(List<String> timers) {
            Timers = timers;
        }

        public void setTransKey(String transKey) {
            TransKey = transKey;
        }

        public void setUserEmail(String userEmail) {
            UserEmail = userEmail;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }

        public void setVersionMain(int versionMain) {
            VersionMain = versionMain;
        }

        public void setVersionSub(int versionSub) {
            VersionSub = versionSub;
        }

        public void setWorkMode(int workMode) {
            WorkMode = workMode;
        }

        public void setZoneName(String zoneName) {
            ZoneName = zoneName;
        }

        public void setZonePhoto(String zonePhoto) {
            ZonePhoto = zonePhoto;
        }
    }
    /**
     * One sensor reading. Ligth, EC, PH and Temperature declare the same seven fields with the
     * same types but are separate classes, so a value of one cannot stand in for another, and a
     * field added to one has to be repeated in the others to keep them alike.
     */
    public class Ligth {

        private String SensorSN;
        private int SensorType;
        /**
         * An int, so only whole numbers fit; the same-named sensor classes in FixUpdateDeviceName
         * use a double, and casting such a value to int drops the fraction, e.g. (int) 6.8 gives
         * 6.
         */
        private int Value;
        private int NetStatus;
        private String Unit;
        /**
         * A separate string, not built from Value or Unit here; calling setValue leaves
         * FormatValue unchanged.
         */
        private String FormatValue;
        /**
         * Independent of the DeviceMAC held in Data; no code here keeps the two equal.
         */
        private String DeviceMAC;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public int getSensorType() {
            return SensorType;
        }

        public String getUnit() {
            return Unit;
        }

        public int getValue() {
            return Value;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public void setValue(int value) {
            Value = value;
        }
    }
    /**
     * Reached through Data.getEC; as an inner class it is created with device.new EC() and has the
     * same seven-field layout as Ligth.
     */
    public class EC {

        private String SensorSN;
        private int SensorType;
        /**
         * Whole numbers only; a reading such as 1.2 cannot be held exactly in this int field.
         */
        private int Value;
        private int NetStatus;
        private String Unit;
        private String FormatValue;
        private String DeviceMAC;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public int getSensorType() {
            return SensorType;
        }

        public String getUnit() {
            return Unit;
        }

        public int getValue() {
            return Value;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public void setValue(int value) {
            Value = value;
        }
    }
    /**
     * Reached through Data.getPH; holds the same seven fields as the other sensor classes.
     */
    public class PH {

        private String SensorSN;
        private int SensorType;
        /**
         * An int, so a value like 6.5 cannot be stored; only whole numbers fit.
         */
        private int Value;
        private int NetStatus;
        private String Unit;
        private String FormatValue;
        private String DeviceMAC;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public int getSensorType() {
            return SensorType;
        }

        public String getUnit() {
            return Unit;
        }

        public int getValue() {
            return Value;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        public void setValue(int value) {
            Value = value;
        }
    }
    /**
     * Reached through Data.getTemperature; shares the layout of the other three sensor holders.
     */
    public class Temperature {

        private String SensorSN;
        private int SensorType;
        /**
         * An int: negative whole numbers fit, but fractions such as 21.5 do not.
         */
        private int Value;
        private int NetStatus;
        private String Unit;
        private String FormatValue;
        private String DeviceMAC;

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public String getFormatValue() {
            return FormatValue;
        }

        public int getNetStatus() {
            return NetStatus;
        }

        public String getSensorSN() {
            return SensorSN;
        }

        public int getSensorType() {
            return SensorType;
        }

        public String getUnit() {
            return Unit;
        }

        public int getValue() {
            return Value;
        }

        public void setDeviceMAC(String deviceMAC) {
            DeviceMAC = deviceMAC;
        }

        public void setFormatValue(String formatValue) {
            FormatValue = formatValue;
        }

        public void setNetStatus(int netStatus) {
            NetStatus = netStatus;
        }

        public void setSensorSN(String sensorSN) {
            SensorSN = sensorSN;
        }

        public void setSensorType(int sensorType) {
            SensorType = sensorType;
        }

        public void setUnit(String unit) {
            Unit = unit;
        }

        /**
         * Stores the int as given; there is no range check, so any int, negative ones included, is
         * accepted.
         */
        public void setValue(int value) {
            Value = value;
        }
    }
}
