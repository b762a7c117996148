/*
 * Holds a result code, an error message and a Data object; Data carries device attributes, a list
 * of ByGateways entries and four sensor holders (Temperature, PH, EC, Ligth), which are inner
 * classes of this outer type rather than of Data. All methods get or set a single field; nothing
 * is validated, computed or copied, so setters keep the references they are given. Every nested
 * class is an inner (non-static) class, so each instance needs an enclosing FixUpdateDeviceName,
 * for example bean.new Temperature(). Sensor values here are doubles, unlike the int values in the
 * same-named classes of Device, and the two sets of types are not interchangeable.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

import java.util.List;

/**
 * Data stays null until setData runs; ResultCode reads 0 and ErrorMessage null while unset.
 */
public class FixUpdateDeviceName  {

private int ResultCode;
private String ErrorMessage;
private Data Data;

public int getResultCode() {
return ResultCode;
}

/**
 * The parameter shares the field's name, so this. is needed to reach the field; without it the
 * parameter would be assigned to itself and the field would keep its old value.
 */
public void setResultCode(int ResultCode) {
this.ResultCode = ResultCode;
}

public String getErrorMessage() {
return ErrorMessage;
}

public void setErrorMessage(String ErrorMessage) {
this.ErrorMessage = ErrorMessage;
}

public Data getData() {
return Data;
}

public void setData(Data Data) {
this.Data = Data;
}

/**
 * Its sensor fields refer to sibling inner classes of FixUpdateDeviceName, so a Data and its
 * sensor objects may come from the same or different enclosing instances; nothing here ties them
 * together.
 */
public class Data {

    private int UserID;
    /**
     * CUTC and UTCInt are separate fields; neither is derived from or checked against the other.
     */
    private String CUTC;
    /**
     * A double, so fractional values are kept; whole numbers stay exact only up to
     * 9007199254740992 (2^53), and larger ones may be rounded.
     */
    private double UTCInt;
    private String DeviceMAC;
    /**
     * ByGateways declares no members, so entries in this list expose nothing beyond Object's
     * methods.
     */
    private List<ByGateways> ByGateways;
    /**
     * Independent of the ByGateways list; setting one does not change the other.
     */
    private String ByGateway;
    private String DeviceSN;
    private int DeviceType;
    private int WorkMode;
    /**
     * VersionMain, VersionSub, MainVersion and SubVersion are four separate ints with no link
     * between them, each 0 until set.
     */
    private int VersionMain;
    private int VersionSub;
    private int MainVersion;
    private int SubVersion;
    /**
     * NetUpdateTime and NetUpdateTimeString are both plain strings stored separately; nothing here
     * parses or formats one from the other.
     */
    private String NetUpdateTime;
    /**
     * NetStatus and NetStatusName are set independently; changing the number does not update the
     * name.
     */
    private int NetStatus;
    private String NetStatusName;
    private String SourceData;
    private String NetUpdateTimeString;
    /**
     * Each sensor field is null until its setter runs, so getTemperature, getPH, getEC and
     * getLigth can return null.
     */
    private Temperature Temperature;
    private PH PH;
    private EC EC;
    private Ligth Ligth;
    private int RSSI;
    private String SN;
    private String Mac;
    private String DeviceTypeName;
    private String ZoneName;
    private String ZonePhoto;
    private String Location;
    /**
     * Reads 0 until set, the same as an explicit count of zero.
     */
    private int RecordAmount;
    private String BindDeviceSensor;
    /**
     * Kept as text; no conversion to a boolean happens here, so any string is accepted.
     */
    private String IsRainDelay;
    /**
     * Status and StatusName are independent, like NetStatus and NetStatusName.
     */
    private int Status;
    private String StatusName;
    private String TransKey;

    public int getUserID() {
        return UserID;
    }

    public String getCUTC() {
        return CUTC;
    }

    public double getUTCInt() {
        return UTCInt;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    public List<ByGateways> getByGateways() {
        return ByGateways;
    }

    public String getByGateway() {
        return ByGateway;
    }

    public String getDeviceSN() {
        return DeviceSN;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public int getWorkMode() {
        return WorkMode;
    }

    public int getVersionMain() {
        return VersionMain;
    }

    public int getVersionSub() {
        return VersionSub;
    }

    public int getMainVersion() {
        return MainVersion;
    }

    public int getSubVersion() {
        return SubVersion;
    }

    public String getNetUpdateTime() {
        return NetUpdateTime;
    }

    public int getNetStatus() {
        return NetStatus;
    }

    public String getNetStatusName() {
        return NetStatusName;
    }

    public String getSourceData() {
        return SourceData;
    }

    public String getNetUpdateTimeString() {
        return NetUpdateTimeString;
    }

    public Temperature getTemperature() {
        return Temperature;
    }

    public PH getPH() {
        return PH;
    }

    public EC getEC() {
        return EC;
    }

    public Ligth getLigth() {
        return Ligth;
    }

    public int getRSSI() {
        return RSSI;
    }

    public String getSN() {
        return SN;
    }

    public String getMac() {
        return Mac;
    }

    public String getDeviceTypeName() {
        return DeviceTypeName;
    }

    public String getZoneName() {
        return ZoneName;
    }

    public String getZonePhoto() {
        return ZonePhoto;
    }

    public String getLocation() {
        return Location;
    }

    public int getRecordAmount() {
        return RecordAmount;
    }

    public String getBindDeviceSensor() {
        return BindDeviceSensor;
    }

    public String getIsRainDelay() {
        return IsRainDelay;
    }

    public int getStatus() {
        return Status;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getTransKey() {
        return TransKey;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setCUTC(String CUTC) {
        this.CUTC = CUTC;
    }

    public void setUTCInt(double UTCInt) {
        this.UTCInt = UTCInt;
    }

    public void setDeviceMAC(String DeviceMAC) {
        this.DeviceMAC = DeviceMAC;
    }

    /**
     * Keeps the given list by reference; later additions to that list show through getByGateways,
     * and null is stored as is.
     */
    public void setByGateways(List<ByGateways> ByGateways) {
        this.ByGateways = ByGateways;
    }

    public void setByGateway(String ByGateway) {
        this.ByGateway = ByGateway;
    }

    public void setDeviceSN(String DeviceSN) {
        this.DeviceSN = DeviceSN;
    }

    public void setDeviceType(int DeviceType) {
        this.DeviceType = DeviceType;
    }

    public void setWorkMode(int WorkMode) {
        this.WorkMode = WorkMode;
    }

    public void setVersionMain(int VersionMain) {
        this.VersionMain = VersionMain;
    }

    public void setVersionSub(int VersionSub) {
        this.VersionSub = VersionSub;
    }

    public void setMainVersion(int MainVersion) {
        this.MainVersion = MainVersion;
    }

    public void setSubVersion(int SubVersion) {
        this.SubVersion = SubVersion;
    }

    public void setNetUpdateTime(String NetUpdateTime) {
        this.NetUpdateTime = NetUpdateTime;
    }

    public void setNetStatus(int NetStatus) {
        this.NetStatus = NetStatus;
    }

    public void setNetStatusName(String NetStatusName) {
        this.NetStatusName = NetStatusName;
    }

    public void setSourceData(String SourceData) {
        this.SourceData = SourceData;
    }

    public void setNetUpdateTimeString(String NetUpdateTimeString) {
        this.NetUpdateTimeString = NetUpdateTimeString;
    }

    public void setTemperature(Temperature Temperature) {
        this.Temperature = Temperature;
    }

    public void setPH(PH PH) {
        this.PH = PH;
    }

    public void setEC(EC EC) {
        this.EC = EC;
    }

    public void setLigth(Ligth Ligth) {
        this.Ligth = Ligth;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public void setMac(String Mac) {
        this.Mac = Mac;
    }

    public void setDeviceTypeName(String DeviceTypeName) {
        this.DeviceTypeName = DeviceTypeName;
    }

    public void setZoneName(String ZoneName) {
        this.ZoneName = ZoneName;
    }

    public void setZonePhoto(String ZonePhoto) {
        this.ZonePhoto = ZonePhoto;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public void setRecordAmount(int RecordAmount) {
        this.RecordAmount = RecordAmount;
    }

    public void setBindDeviceSensor(String BindDeviceSensor) {
        this.BindDeviceSensor = BindDeviceSensor;
    }

    public void setIsRainDelay(String IsRainDelay) {
        this.IsRainDelay = IsRainDelay;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setStatusName(String StatusName) {
        this.StatusName = StatusName;
    }

    public void setTransKey(String TransKey) {
        this.TransKey = TransKey;
    }
}

/**
 * A double Value keeps a fractional reading such as 23.5 exactly. This class is distinct from
 * Device.Temperature even though the names match.
 */
public class Temperature {

    private String SensorSN;
    private int SensorType;
    private double Value;
    private int NetStatus;
    private String Unit;
    private String FormatValue;
    private String DeviceMAC;

    public String getSensorSN() {
        return SensorSN;
    }

    public int getSensorType() {
        return SensorType;
    }

    public double getValue() {
        return Value;
    }

    public int getNetStatus() {
        return NetStatus;
    }

    public String getUnit() {
        return Unit;
    }

    public String getFormatValue() {
        return FormatValue;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    public void setSensorSN(String SensorSN) {
        this.SensorSN = SensorSN;
    }

    public void setSensorType(int SensorType) {
        this.SensorType = SensorType;
    }

    public void setValue(double Value) {
        this.Value = Value;
    }

    public void setNetStatus(int NetStatus) {
        this.NetStatus = NetStatus;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setFormatValue(String FormatValue) {
        this.FormatValue = FormatValue;
    }

    public void setDeviceMAC(String DeviceMAC) {
        this.DeviceMAC = DeviceMAC;
    }
}

/**
 * No fields or methods, so an entry in Data's ByGateways list can hold no readable data unless
 * members are added here.
 */
public class ByGateways {

}

/**
 * Same seven fields as Temperature, with a double Value; reached through Data.getPH.
 */
public class PH {

    private String SensorSN;
    private int SensorType;
    /**
     * Because this is a double, a value like 6.5 is stored exactly, where Device.PH's int field
     * could not hold it.
     */
    private double Value;
    private int NetStatus;
    private String Unit;
    private String FormatValue;
    private String DeviceMAC;

    public String getSensorSN() {
        return SensorSN;
    }

    public int getSensorType() {
        return SensorType;
    }

    public double getValue() {
        return Value;
    }

    public int getNetStatus() {
        return NetStatus;
    }

    public String getUnit() {
        return Unit;
    }

    public String getFormatValue() {
        return FormatValue;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    public void setSensorSN(String SensorSN) {
        this.SensorSN = SensorSN;
    }

    public void setSensorType(int SensorType) {
        this.SensorType = SensorType;
    }

    public void setValue(double Value) {
        this.Value = Value;
    }

    public void setNetStatus(int NetStatus) {
        this.NetStatus = NetStatus;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setFormatValue(String FormatValue) {
        this.FormatValue = FormatValue;
    }

    public void setDeviceMAC(String DeviceMAC) {
        this.DeviceMAC = DeviceMAC;
    }
}

/**
 * Same layout as the other sensor holders; created with bean.new Ligth() and reached through
 * Data.getLigth.
 */
public class Ligth {

    private String SensorSN;
    private int SensorType;
    private double Value;
    private int NetStatus;
    private String Unit;
    private String FormatValue;
    private String DeviceMAC;

    public String getSensorSN() {
        return SensorSN;
    }

    public int getSensorType() {
        return SensorType;
    }

    public double getValue() {
        return Value;
    }

    public int getNetStatus() {
        return NetStatus;
    }

    public String getUnit() {
        return Unit;
    }

    public String getFormatValue() {
        return FormatValue;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    public void setSensorSN(String SensorSN) {
        this.SensorSN = SensorSN;
    }

    public void setSensorType(int SensorType) {
        this.SensorType = SensorType;
    }

    /**
     * No range check: any double is accepted, including negatives, NaN and infinities.
     */
    public void setValue(double Value) {
        this.Value = Value;
    }

    public void setNetStatus(int NetStatus) {
        this.NetStatus = NetStatus;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setFormatValue(String FormatValue) {
        this.FormatValue = FormatValue;
    }

    public void setDeviceMAC(String DeviceMAC) {
        this.DeviceMAC = DeviceMAC;
    }
}

/**
 * Same seven-field layout as Temperature, PH and Ligth; reached through Data.getEC.
 */
public class EC {

    private String SensorSN;
    private int SensorType;
    private double Value;
    private int NetStatus;
    private String Unit;
    private String FormatValue;
    private String DeviceMAC;

    public String getSensorSN() {
        return SensorSN;
    }

    public int getSensorType() {
        return SensorType;
    }

    public double getValue() {
        return Value;
    }

    public int getNetStatus() {
        return NetStatus;
    }

    public String getUnit() {
        return Unit;
    }

    public String getFormatValue() {
        return FormatValue;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    public void setSensorSN(String SensorSN) {
        this.SensorSN = SensorSN;
    }

    public void setSensorType(int SensorType) {
        this.SensorType = SensorType;
    }

    public void setValue(double Value) {
        this.Value = Value;
    }

    public void setNetStatus(int NetStatus) {
        this.NetStatus = NetStatus;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setFormatValue(String FormatValue) {
        this.FormatValue = FormatValue;
    }

    /**
     * Not checked against Data's DeviceMAC; the two values can differ.
     */
    public void setDeviceMAC(String DeviceMAC) {
        this.DeviceMAC = DeviceMAC;
    }
}
}
