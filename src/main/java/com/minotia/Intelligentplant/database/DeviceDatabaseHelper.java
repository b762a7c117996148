/*
 * Keeps a local SQLite store of paired devices and their per-model state, schedules and plant
 * records, and copies each table's rows to and from the domain objects one field at a time. The
 * schema strings run in onCreate when the database file is first made. onUpgrade drops every table
 * and rebuilds it when the version given to the constructor rises. Each public method opens its
 * own connection, does one insert, update, delete or query, and closes that connection before it
 * returns, so no call depends on state left by an earlier one. Reads return null or an empty list
 * when nothing matches, and writes return a row ID, a row count or a flag.
 */
package com.minotia.Intelligentplant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sc6400;
import com.minotia.Intelligentplant.domain.sc6400sensor;
import com.minotia.Intelligentplant.domain.sc6400timer;
import com.minotia.Intelligentplant.domain.sc910lighttimer;
import com.minotia.Intelligentplant.domain.sc910plant;
import com.minotia.Intelligentplant.domain.sc910watertimer;

import java.util.ArrayList;

public class DeviceDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read by getInstance; while it is null, each getInstance call builds a new helper.
     */
    private static DeviceDatabaseHelper instance = null;

    /**
     * id is INTEGER PRIMARY KEY, so SQLite fills it from the rowid on insert. Every other column
     * is TEXT, so values such as Rssi or the versions are stored and read back as strings.
     * getAllDevices and getDeviceByMac read by position, so this column order must stay in step
     * with their indexes 0 (id) to 13 (NetStatus).
     */
    String deviceTableSql = "CREATE TABLE device(id INTEGER PRIMARY KEY,SN TEXT,MAC TEXT,TransKey TEXT,TimeStamp TEXT,secseqNum TEXT,DeviceType TEXT,MainVersion TEXT,SubVersion TEXT,Rssi TEXT,Photo TEXT,JsonData TEXT,ZoneName TEXT,NetStatus TEXT)";

    /**
     * sc6400 rows are updated and looked up by MAC rather than ID. getSc6400ByMac names its
     * columns, so its cursor indexes follow that list and not this order.
     */
    String sc6400TableSql = "CREATE TABLE sc6400(ID INTEGER PRIMARY KEY,MAC TEXT,status TEXT,Location TEXT,battery TEXT,worktype TEXT,runleft TEXT,ZoneName TEXT,updatetime TEXT,isAuto TEXT,israindelay TEXT)";
    /**
     * Holds four sensor slots, each with a value, a max and a min, all TEXT. fromMAC is the column
     * getSc6400SensorByFromMac matches on, not MAC.
     */
    String sc6400SensorTableSql = "CREATE TABLE sc6400sensor(ID INTEGER PRIMARY KEY,MAC TEXT,fromMAC TEXT,sensorType TEXT,sensor1Value TEXT,sensor1ValueMax TEXT,sensor1ValueMin TEXT,sensor2Value TEXT,sensor2ValueMax TEXT,sensor2ValueMin TEXT,sensor3Value TEXT,sensor3ValueMax TEXT,sensor3ValueMin TEXT,sensor4Value TEXT,sensor4ValueMax TEXT,sensor4ValueMin TEXT,updatetime TEXT)";
    /**
     * Holds twelve watertimer slots per row. The update keys on ID, while the lookup and the
     * delete key on MAC.
     */
    String sc6400TimerTableSql = "CREATE TABLE sc6400timer(ID INTEGER PRIMARY KEY,MAC TEXT,mode TEXT,watertimer1 TEXT,watertimer2 TEXT,watertimer3 TEXT,watertimer4 TEXT,watertimer5 TEXT,watertimer6 TEXT,watertimer7 TEXT,watertimer8 TEXT,watertimer9 TEXT,watertimer10 TEXT,watertimer11 TEXT,watertimer12 TEXT)";

    /**
     * Created and dropped with the other eight tables, and all its state columns are TEXT like the
     * rest of the schema.
     */
    String sc910TableSql = "CREATE TABLE sc910(ID INTEGER PRIMARY KEY,MAC TEXT,NickName TEXT,waterstatus TEXT,lightstatus TEXT,waterPercentage TEXT,runmode  TEXT,EC TEXT,PH TEXT,temperature TEXT)";
    /**
     * isharvest is TEXT. getHarvestingSc910PlantByMac compares it with the exact string "true", so
     * a row holding "True" or "1" is not found by that lookup.
     */
    String sc910PlantTableSql = "CREATE TABLE sc910plant(ID INTEGER PRIMARY KEY,MAC TEXT,starttime TEXT,endtime TEXT,plantname TEXT,isharvest TEXT,seedpotkit TEXT,workmode TEXT)";
    /**
     * plantID is plain TEXT with no foreign key, so SQLite does not check that the plant row
     * exists.
     */
    String sc910PhotosTableSql = "CREATE TABLE sc910photos(ID INTEGER PRIMARY KEY,plantID TEXT,localurl TEXT,cloudurl TEXT,recordtime TEXT,ps TEXT)";
    /**
     * The light and water timer tables share one layout: mode plus timer1 to timer12.
     * insertFirstTimer fills only timer1, so timer2 to timer12 stay NULL until an update writes
     * them.
     */
    String sc910LightTimerTableSql = "CREATE TABLE sc910lighttimer(ID INTEGER PRIMARY KEY,MAC TEXT,mode TEXT,timer1 TEXT,timer2 TEXT,timer3 TEXT,timer4 TEXT,timer5 TEXT,timer6 TEXT,timer7 TEXT,timer8 TEXT,timer9 TEXT,timer10 TEXT,timer11 TEXT,timer12 TEXT)";
    String sc910WaterTimerTableSql = "CREATE TABLE sc910watertimer(ID INTEGER PRIMARY KEY,MAC TEXT,mode TEXT,timer1 TEXT,timer2 TEXT,timer3 TEXT,timer4 TEXT,timer5 TEXT,timer6 TEXT,timer7 TEXT,timer8 TEXT,timer9 TEXT,timer10 TEXT,timer11 TEXT,timer12 TEXT)";

    /**
     * Returns the static instance when it is set, or else a new helper. Helpers built this way all
     * open the same named file, so their data is shared even when the objects differ.
     */
    public static DeviceDatabaseHelper getInstance(Context context)
    {
        if (instance !=null)
        {
            return instance;
        }
        else
        {
            return new DeviceDatabaseHelper(context);
        }
    }

    public DeviceDatabaseHelper(Context context) {
        // Opens "DeviceDatabase" at schema version 4. Nothing touches disk until the first
        // getWritableDatabase or getReadableDatabase call. An installed database at a lower
        // version runs onUpgrade on that first open, and onUpgrade deletes every stored row, so
        // raising this number wipes users' saved devices.
        super(context, "DeviceDatabase", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("my", "-----------------SQLiteDatabase-----onCreate-----------------");
        db.execSQL(deviceTableSql);

        db.execSQL(sc910TableSql);
        db.execSQL(sc910LightTimerTableSql);
        db.execSQL(sc910PhotosTableSql);
        db.execSQL(sc910PlantTableSql);
        db.execSQL(sc910WaterTimerTableSql);

        db.execSQL(sc6400TableSql);
        db.execSQL(sc6400SensorTableSql);
        db.execSQL(sc6400TimerTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("my", "-----------------SQLiteDatabase-----onUpgrade-----------------" + oldVersion + "-----" + newVersion);
        if (oldVersion < newVersion) {
            // IF EXISTS lets the drop succeed even when an older schema lacked one of these
            // tables.
            db.execSQL("DROP TABLE IF EXISTS device");

            db.execSQL("DROP TABLE IF EXISTS sc910");
            db.execSQL("DROP TABLE IF EXISTS sc910lighttimer");
            db.execSQL("DROP TABLE IF EXISTS sc910photos");
            db.execSQL("DROP TABLE IF EXISTS sc910plant");
            db.execSQL("DROP TABLE IF EXISTS sc910watertimer");

            db.execSQL("DROP TABLE IF EXISTS sc6400");
            db.execSQL("DROP TABLE IF EXISTS sc6400sensor");
            db.execSQL("DROP TABLE IF EXISTS sc6400timer");


            // Must come after the drops, or each CREATE TABLE would fail because the table already
            // exists.
            onCreate(db);
        }
    }

    /**
     * Leaves ID out so SQLite assigns the next rowid, and copies every other field, storing null
     * fields as NULL. Returns the new row ID, or -1 when the insert fails, because
     * SQLiteDatabase.insert logs the error instead of throwing. The cast keeps -1 as -1.
     */
    public int insertDevice(device dev) {
        long i;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("SN", dev.SN);
        values.put("MAC", dev.MAC);
        values.put("TransKey", dev.TransKey);
        values.put("TimeStamp", dev.TimeStamp);
        values.put("secseqNum", dev.secseqNum);
        values.put("DeviceType", dev.DeviceType);
        values.put("MainVersion", dev.MainVersion);
        values.put("SubVersion", dev.SubVersion);
        values.put("Rssi", dev.Rssi);
        values.put("Photo", dev.Photo);
        values.put("JsonData", dev.JsonData);
        values.put("ZoneName", dev.ZoneName);
        values.put("NetStatus", dev.NetStatus);
        i = db.insert("device", null, values);
        // Closing here means the next method call opens a fresh connection. Nothing returned by
        // this helper keeps a handle to the database.
        db.close();
        return (int)i;
    }

    /**
     * Writes all twelve slots and returns the new row ID or -1. A second row can be inserted for a
     * MAC that already has one, and getSc6400TimerByMac then returns only one of them. Calling
     * deleteSc6400TimersByMac first keeps one row per MAC.
     */
    public int insertSc6400Timer(sc6400timer timer) {
        long i;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MAC", timer.MAC);
        values.put("mode", timer.mode);
        values.put("watertimer1", timer.watertimer1);
        values.put("watertimer2", timer.watertimer2);
        values.put("watertimer3", timer.watertimer3);
        values.put("watertimer4", timer.watertimer4);
        values.put("watertimer5", timer.watertimer5);
        values.put("watertimer6", timer.watertimer6);
        values.put("watertimer7", timer.watertimer7);
        values.put("watertimer8", timer.watertimer8);
        values.put("watertimer9", timer.watertimer9);
        values.put("watertimer10", timer.watertimer10);
        values.put("watertimer11", timer.watertimer11);
        values.put("watertimer12", timer.watertimer12);
        i = db.insert("sc6400timer", null, values);
        db.close();
        return (int)i;
    }

    /**
     * Overwrites every column, including MAC, of the row whose ID equals timer.ID, and any null
     * field becomes NULL in the table. Returns the number of rows changed: 1 on a match, 0 when
     * none. A null ID turns into the text "null" through String.valueOf, matches no row, and gives
     * 0.
     */
    public int updateSc6400Timer(sc6400timer timer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MAC", timer.MAC);
        values.put("mode", timer.mode);
        values.put("watertimer1", timer.watertimer1);
        values.put("watertimer2", timer.watertimer2);
        values.put("watertimer3", timer.watertimer3);
        values.put("watertimer4", timer.watertimer4);
        values.put("watertimer5", timer.watertimer5);
        values.put("watertimer6", timer.watertimer6);
        values.put("watertimer7", timer.watertimer7);
        values.put("watertimer8", timer.watertimer8);
        values.put("watertimer9", timer.watertimer9);
        values.put("watertimer10", timer.watertimer10);
        values.put("watertimer11", timer.watertimer11);
        values.put("watertimer12", timer.watertimer12);

        // ID holds an INTEGER while the argument is text. SQLite applies the column's integer
        // affinity to the argument, so "7" matches the row with ID 7.
        int rowsAffected = db.update("sc6400timer", values, "ID=?", new String[]{String.valueOf(timer.ID)});
        db.close();

        return rowsAffected;
    }


    /**
     * Matches on MAC and has no insert counterpart here, so a row must already exist for that MAC
     * or the result is 0. A null MAC cannot be bound as a selection argument, and Android throws
     * IllegalArgumentException before the update runs.
     */
    public int updateSc6400(sc6400 s6400) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MAC", s6400.MAC);
        values.put("status", s6400.status);
        values.put("isAuto", s6400.isAuto);
        values.put("israindelay", s6400.israindelay);
        values.put("Location", s6400.Location);
        values.put("battery", s6400.battery);
        values.put("worktype", s6400.worktype);
        values.put("runleft", s6400.runleft);
        values.put("updatetime", s6400.updatetime);
        values.put("ZoneName", s6400.ZoneName);

        int rowsAffected = db.update("sc6400", values, "MAC=?", new String[]{s6400.MAC});
        db.close();

        return rowsAffected;

    }

    /**
     * Leaves ID to SQLite and returns the new row ID or -1. workmode and the time fields are
     * stored as given, with no format check.
     */
    public int insertSc910Plant(sc910plant plant) {
        long i;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MAC", plant.MAC);
        values.put("starttime", plant.starttime);
        values.put("seedpotkit", plant.seedpotkit);
        values.put("endtime", plant.endtime);
        values.put("plantname", plant.plantname);
        values.put("isharvest", plant.isharvest);
        values.put("workmode", plant.workmode);
        i = db.insert("sc910plant", null, values);
        db.close();
        return (int)i;
    }

    /**
     * Replaces all seven data columns of the row with plant.ID and returns 1 or 0. To stay visible
     * to getHarvestingSc910PlantByMac, isharvest must still read exactly "true" after the write.
     */
    public int updateSc910Plant(sc910plant plant) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MAC", plant.MAC);
        values.put("starttime", plant.starttime);
        values.put("seedpotkit", plant.seedpotkit);
        values.put("endtime", plant.endtime);
        values.put("plantname", plant.plantname);
        values.put("isharvest", plant.isharvest);
        values.put("workmode", plant.workmode);

        int rowsAffected = db.update("sc910plant", values, "ID=?", new String[]{String.valueOf(plant.ID)});
        db.close();

        return rowsAffected;
    }

    /**
     * A null where clause removes every row. The result is true only when at least one row went,
     * so an empty table gives false even though nothing failed. Rows in the per-model tables are
     * not touched.
     */
    public boolean deleteAllDevices() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = db.delete("device", null, null);
        db.close();

        return rowsAffected >= 1;
    }

    /**
     * Clears all sensor rows for every device. Like deleteAllDevices, it returns false on an
     * already empty table.
     */
    public boolean deleteAllSc6400Sensors() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = db.delete("sc6400sensor", null, null);
        db.close();

        return rowsAffected >= 1;
    }

    /**
     * Removes every timer row for the MAC, including duplicates, and returns false when there were
     * none.
     */
    public boolean deleteSc6400TimersByMac(String mac) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = db.delete("sc6400timer", "MAC=?", new String[]{mac});
        db.close();

        return rowsAffected >= 1;
    }

    /**
     * Removes every plant row for the MAC, harvested or not. The linked sc910photos rows remain.
     */
    public boolean deleteSc910PlantsByMac(String mac) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = db.delete("sc910plant", "MAC=?", new String[]{mac});
        db.close();

        return rowsAffected >= 1;
    }

    /**
     * Deletes only from the device table. The sc6400 and sc910 rows that share this MAC remain
     * until their own deletes run.
     */
    public boolean deleteDeviceByMac(String mac) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = db.delete("device", "MAC=?", new String[]{mac});
        db.close();

        return rowsAffected >= 1;
    }

    /**
     * Replaces all thirteen data columns of the row whose id equals dev.ID and returns 1 or 0.
     * Every field must be filled, or its column becomes NULL.
     */
    public int updateDevice(device dev) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Appending "" makes a null JsonData log as the text "null" instead of failing the log
        // call.
        Log.i("JsonData", dev.JsonData + "");
        values.put("SN", dev.SN);
        values.put("MAC", dev.MAC);
        values.put("TransKey", dev.TransKey);
        values.put("TimeStamp", dev.TimeStamp);
        values.put("secseqNum", dev.secseqNum);
        values.put("DeviceType", dev.DeviceType);
        values.put("MainVersion", dev.MainVersion);
        values.put("SubVersion", dev.SubVersion);
        values.put("Rssi", dev.Rssi);
        values.put("Photo", dev.Photo);
        values.put("JsonData", dev.JsonData);
        values.put("ZoneName", dev.ZoneName);
        values.put("NetStatus", dev.NetStatus);

        // Written as lowercase id while the schema says id too. SQLite column names are
        // case-insensitive, so "ID=?" as in the other updates would match the same column.
        int rowsAffected = db.update("device", values, "id=?", new String[]{String.valueOf(dev.ID)});
        db.close();

        return rowsAffected;
    }

    /**
     * Writes all twelve slots, so an object loaded with getSc910LightTimerByMac and then edited
     * keeps the slots it left alone. A fresh object with only timer1 set would blank timer2 to
     * timer12.
     */
    public int updateSc910LightTimer(sc910lighttimer timer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("MAC", timer.MAC);
        values.put("mode", timer.mode);
        values.put("timer1", timer.timer1);
        values.put("timer2", timer.timer2);
        values.put("timer3", timer.timer3);
        values.put("timer4", timer.timer4);
        values.put("timer5", timer.timer5);
        values.put("timer6", timer.timer6);
        values.put("timer7", timer.timer7);
        values.put("timer8", timer.timer8);
        values.put("timer9", timer.timer9);
        values.put("timer10", timer.timer10);
        values.put("timer11", timer.timer11);
        values.put("timer12", timer.timer12);

        int rowsAffected = db.update("sc910lighttimer", values, "ID=?", new String[]{String.valueOf(timer.ID)});
        db.close();

        return rowsAffected;
    }

    /**
     * Same rules as the light timer update, applied to sc910watertimer and keyed on timer.ID.
     */
    public int updateSc910WaterTimer(sc910watertimer timer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("MAC", timer.MAC);
        values.put("mode", timer.mode);
        values.put("timer1", timer.timer1);
        values.put("timer2", timer.timer2);
        values.put("timer3", timer.timer3);
        values.put("timer4", timer.timer4);
        values.put("timer5", timer.timer5);
        values.put("timer6", timer.timer6);
        values.put("timer7", timer.timer7);
        values.put("timer8", timer.timer8);
        values.put("timer9", timer.timer9);
        values.put("timer10", timer.timer10);
        values.put("timer11", timer.timer11);
        values.put("timer12", timer.timer12);

        int rowsAffected = db.update("sc910watertimer", values, "ID=?", new String[]{String.valueOf(timer.ID)});
        db.close();

        return rowsAffected;
    }

    /**
     * Adds the first light timer row of a MAC; the plant screens keep their timer in timer1.
     */
    public int insertSc910LightTimer(sc910lighttimer timer) {
        // Passes only MAC, mode and timer1 on, so any timer2 to timer12 set on the object are
        // dropped. Returns the new row ID or -1.
        return insertFirstTimer("sc910lighttimer", timer.MAC, timer.mode, timer.timer1);
    }

    public int insertSc910WaterTimer(sc910watertimer timer) {
        // Shares insertFirstTimer with the light version. Only the table name differs, so both
        // tables get rows of the same shape.
        return insertFirstTimer("sc910watertimer", timer.MAC, timer.mode, timer.timer1);
    }

    /**
     * Runs the insert for either timer table, using whichever table name its callers pass in. ID
     * and timer2 to timer12 are left out, and the return is the new rowid cast to int, or -1 on
     * failure.
     */
    private int insertFirstTimer(String table, String mac, String mode, String timer1) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("MAC", mac);
        values.put("mode", mode);
        values.put("timer1", timer1);
        long i = db.insert(table, null, values);
        db.close();
        return (int) i;
    }

    public ArrayList<device> getAllDevices() {
        ArrayList<device> list = new ArrayList<device>();
        // Opens a writable connection even though it only reads. The result is the same rows a
        // readable one would give.
        SQLiteDatabase db = this.getWritableDatabase();
        // DeviceType is TEXT, so the sort is by text: "10" comes before "9", and rows with a NULL
        // type sort first.
        Cursor cursor = db.rawQuery("SELECT * FROM device order by DeviceType", null);
        // On an empty table moveToFirst returns false, and the method returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                device mydevice = new device();
                mydevice.ID = cursor.getString(0);
                mydevice.SN = cursor.getString(1);
                mydevice.MAC = cursor.getString(2);
                mydevice.TransKey = cursor.getString(3);
                mydevice.TimeStamp = cursor.getString(4);
                mydevice.secseqNum = cursor.getString(5);
                mydevice.DeviceType = cursor.getString(6);
                mydevice.MainVersion = cursor.getString(7);
                mydevice.SubVersion = cursor.getString(8);
                mydevice.Rssi = cursor.getString(9);
                mydevice.Photo = cursor.getString(10);
                mydevice.JsonData = cursor.getString(11);
                mydevice.ZoneName = cursor.getString(12);
                mydevice.NetStatus = cursor.getString(13);

                list.add(mydevice);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns true when at least one device row has an SN equal to sn. The columns fetched are
     * never read; only the existence of a row matters.
     */
    public boolean hasDeviceWithSn(String sn)
    {
        SQLiteDatabase db=this.getReadableDatabase();
        boolean findmac=false;
        Cursor cur = db.query("device", new String[]{"id","SN","MAC","TransKey","TimeStamp","secseqNum","DeviceType","MainVersion","SubVersion",
                        "Rssi","Photo","JsonData","ZoneName","NetStatus"}, "SN=?", new String[]{sn}, null, null, null, null);
        // A fresh cursor sits before the first row, so moveToNext lands on row one, or returns
        // false when there are no matches.
        if(cur.moveToNext()) {
            findmac=true;
        }
        cur.close();
        db.close();
        Log.i("my","findmac="+findmac);
        return findmac;
    }

    /**
     * Returns a device built from the first matching row, or null when the MAC is unknown. With no
     * ORDER BY, SQLite chooses which of several duplicate rows comes first, and the others are
     * ignored.
     */
    public device getDeviceByMac(String mac) {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cur=db.rawQuery("select * from device where MAC=?", new String[]{mac});
        device mydevice=null;
        if(cur != null && cur.moveToFirst()) {

            mydevice=new device();

            mydevice.ID=cur.getString(0);
            mydevice.SN=cur.getString(1);
            mydevice.MAC=cur.getString(2);
            mydevice.TransKey=cur.getString(3);
            mydevice.TimeStamp=cur.getString(4);
            mydevice.secseqNum=cur.getString(5);
            mydevice.DeviceType=cur.getString(6);
            mydevice.MainVersion=cur.getString(7);
            mydevice.SubVersion=cur.getString(8);
            mydevice.Rssi=cur.getString(9);
            mydevice.Photo=cur.getString(10);
            mydevice.JsonData=cur.getString(11);
            mydevice.ZoneName=cur.getString(12);
            mydevice.NetStatus=cur.getString(13);

        }
        cur.close();
        db.close();
        return mydevice;
    }

    /**
     * Returns null when no sc6400 row has the MAC. The projection fixes the indexes, so index 9 is
     * isAuto and index 10 is israindelay, matching the name list above rather than the CREATE
     * order.
     */
    public sc6400 getSc6400ByMac(String mac) {
        SQLiteDatabase db = this.getReadableDatabase();
        sc6400 mysc = null;
        Cursor cursor = db.query("sc6400",
                new String[]{"ID", "MAC", "status", "Location", "battery", "worktype", "runleft", "ZoneName", "updatetime", "isAuto", "israindelay"},
                "MAC=?", new String[]{mac},
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mysc = new sc6400();
            mysc.ID = cursor.getString(0);
            mysc.MAC = cursor.getString(1);
            mysc.status = cursor.getString(2);
            mysc.Location = cursor.getString(3);
            mysc.battery = cursor.getString(4);
            mysc.worktype = cursor.getString(5);
            mysc.runleft = cursor.getString(6);
            mysc.ZoneName = cursor.getString(7);
            mysc.updatetime = cursor.getString(8);
            mysc.isAuto = cursor.getString(9);
            mysc.israindelay = cursor.getString(10);
        }

        cursor.close();
        db.close();
        return mysc;
    }

    /**
     * Matches fromMAC, not MAC, and returns the first match or null. Slot n's value sits at index
     * 4+3(n-1), with its max and min after it. For slot 3 that gives 10, 11 and 12, as read below.
     */
    public sc6400sensor getSc6400SensorByFromMac(String frommac) {
        SQLiteDatabase db = this.getReadableDatabase();
        sc6400sensor mysensor = null;
        Cursor cursor = db.query("sc6400sensor", new String[]{"ID", "MAC", "fromMAC", "sensorType", "sensor1Value", 
                "sensor1ValueMax", "sensor1ValueMin", "sensor2Value", "sensor2ValueMax", "sensor2ValueMin", 
                "sensor3Value", "sensor3ValueMax", "sensor3ValueMin", "sensor4Value", "sensor4ValueMax", 
                "sensor4ValueMin", "updatetime"}, "fromMAC=?",
                new String[]{frommac}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mysensor = new sc6400sensor();
            mysensor.ID = cursor.getString(0);
            mysensor.MAC = cursor.getString(1);
            mysensor.fromMAC = cursor.getString(2);
            mysensor.sensorType = cursor.getString(3);
            mysensor.sensor1Value = cursor.getString(4);
            mysensor.sensor1ValueMax = cursor.getString(5);
            mysensor.sensor1ValueMin = cursor.getString(6);
            mysensor.sensor2Value = cursor.getString(7);
            mysensor.sensor2ValueMax = cursor.getString(8);
            mysensor.sensor2ValueMin = cursor.getString(9);
            mysensor.sensor3Value = cursor.getString(10);
            mysensor.sensor3ValueMax = cursor.getString(11);
            mysensor.sensor3ValueMin = cursor.getString(12);
            mysensor.sensor4Value = cursor.getString(13);
            mysensor.sensor4ValueMax = cursor.getString(14);
            mysensor.sensor4ValueMin = cursor.getString(15);
            mysensor.updatetime = cursor.getString(16);

        }

        cursor.close();
        db.close();
        return mysensor;

    }

    /**
     * Returns the first timer row for the MAC, or null. Slot N is read from index N+2, so
     * watertimer12 comes from index 14.
     */
    public sc6400timer getSc6400TimerByMac(String mac) {
        SQLiteDatabase db = this.getReadableDatabase();
        sc6400timer mytimer = null;
        Cursor cursor = db.query("sc6400timer", new String[]{"ID", "MAC", "mode", "watertimer1", "watertimer2", "watertimer3",
                        "watertimer4", "watertimer5", "watertimer6", "watertimer7", "watertimer8", "watertimer9", "watertimer10",
                        "watertimer11", "watertimer12"}, "MAC=?",
                new String[]{mac}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mytimer = new sc6400timer();
            mytimer.ID = cursor.getString(0);
            mytimer.MAC = cursor.getString(1);
            mytimer.mode = cursor.getString(2);
            mytimer.watertimer1 = cursor.getString(3);
            mytimer.watertimer2 = cursor.getString(4);
            mytimer.watertimer3 = cursor.getString(5);
            mytimer.watertimer4 = cursor.getString(6);
            mytimer.watertimer5 = cursor.getString(7);
            mytimer.watertimer6 = cursor.getString(8);
            mytimer.watertimer7 = cursor.getString(9);
            mytimer.watertimer8 = cursor.getString(10);
            mytimer.watertimer9 = cursor.getString(11);
            mytimer.watertimer10 = cursor.getString(12);
            mytimer.watertimer11 = cursor.getString(13);
            mytimer.watertimer12 = cursor.getString(14);

        }

        cursor.close();
        db.close();
        return mytimer;
    }

    /**
     * Returns every device whose DeviceType equals type exactly, using SQLite's default
     * case-sensitive text compare. There is no ORDER BY, so the list order is not fixed, and no
     * match gives an empty list.
     */
    public ArrayList<device> getDevicesByType(String type)
    {
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<device> list = new ArrayList<device>();
        Cursor  cur=db.query("device", new String[]{"id","SN","MAC","TransKey","TimeStamp","secseqNum","DeviceType","MainVersion","SubVersion",
                "Rssi","Photo","JsonData","ZoneName","NetStatus"}, "DeviceType=?", new String[]{type}, null, null, null, null);
        if(cur != null && cur.moveToFirst()){
            do{
                device mydevice=new device();
                mydevice.ID=cur.getString(0);
                mydevice.SN=cur.getString(1);
                mydevice.MAC=cur.getString(2);
                mydevice.TransKey=cur.getString(3);
                mydevice.TimeStamp=cur.getString(4);
                mydevice.secseqNum=cur.getString(5);
                mydevice.DeviceType=cur.getString(6);
                mydevice.MainVersion=cur.getString(7);
                mydevice.SubVersion=cur.getString(8);
                mydevice.Rssi=cur.getString(9);
                mydevice.Photo=cur.getString(10);
                mydevice.JsonData=cur.getString(11);
                mydevice.ZoneName=cur.getString(12);
                mydevice.NetStatus=cur.getString(13);
                list.add(mydevice);
            }while(cur.moveToNext());
        }

        cur.close();
        db.close();
        return list;
    }

    /**
     * Needs both conditions: the MAC and isharvest equal to the literal "true". A plant whose
     * isharvest holds "false" or NULL is skipped, and when several match, only the first is
     * returned.
     */
    public sc910plant getHarvestingSc910PlantByMac(String mac) {
        SQLiteDatabase db = this.getReadableDatabase();
        sc910plant mysc910plant = null;
        Cursor cursor = db.query("sc910plant", new String[]{"ID", "MAC", "starttime", "endtime", "plantname", "isharvest", "seedpotkit", "workmode"}, "MAC=? and isharvest=?",
                new String[]{mac, "true"}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mysc910plant = new sc910plant();
            mysc910plant.ID = cursor.getString(0);
            mysc910plant.MAC = cursor.getString(1);
            mysc910plant.starttime = cursor.getString(2);
            mysc910plant.endtime = cursor.getString(3);
            mysc910plant.plantname = cursor.getString(4);
            mysc910plant.isharvest = cursor.getString(5);
            mysc910plant.seedpotkit = cursor.getString(6);
            mysc910plant.workmode = cursor.getString(7);

        }
        cursor.close();
        db.close();
        return mysc910plant;


    }

    /**
     * Returns the first light-timer row for the MAC, or null. Slot N comes from index N+2, and
     * slots never written since insertFirstTimer read back as null.
     */
    public sc910lighttimer getSc910LightTimerByMac(String mac) {
        SQLiteDatabase db = this.getReadableDatabase();
        sc910lighttimer mysc910light = null;
        Cursor cursor = db.query("sc910lighttimer", new String[]{"ID", "MAC", "mode", "timer1", "timer2", "timer3",
                        "timer4", "timer5", "timer6", "timer7", "timer8", "timer9", "timer10",
                        "timer11", "timer12"}, "MAC=?",
                new String[]{mac}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mysc910light = new sc910lighttimer();
            mysc910light.ID = cursor.getString(0);
            mysc910light.MAC = cursor.getString(1);
            mysc910light.mode = cursor.getString(2);
            mysc910light.timer1 = cursor.getString(3);
            mysc910light.timer2 = cursor.getString(4);
            mysc910light.timer3 = cursor.getString(5);
            mysc910light.timer4 = cursor.getString(6);
            mysc910light.timer5 = cursor.getString(7);
            mysc910light.timer6 = cursor.getString(8);
            mysc910light.timer7 = cursor.getString(9);
            mysc910light.timer8 = cursor.getString(10);
            mysc910light.timer9 = cursor.getString(11);
            mysc910light.timer10 = cursor.getString(12);
            mysc910light.timer11 = cursor.getString(13);
            mysc910light.timer12 = cursor.getString(14);
        }

        cursor.close();
        db.close();
        return mysc910light;

    }

    /**
     * Mirrors the light-timer lookup on sc910watertimer. timer12 comes from index 14, and no match
     * returns null.
     */
    public sc910watertimer getSc910WaterTimerByMac(String mac) {
        SQLiteDatabase db = this.getReadableDatabase();
        sc910watertimer mysc910water = null;
        Cursor cursor = db.query("sc910watertimer", new String[]{"ID", "MAC", "mode", "timer1", "timer2", "timer3",
                        "timer4", "timer5", "timer6", "timer7", "timer8", "timer9", "timer10",
                        "timer11", "timer12"}, "MAC=?",
                new String[]{mac}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mysc910water = new sc910watertimer();
            mysc910water.ID = cursor.getString(0);
            mysc910water.MAC = cursor.getString(1);
            mysc910water.mode = cursor.getString(2);
            mysc910water.timer1 = cursor.getString(3);
            mysc910water.timer2 = cursor.getString(4);
            mysc910water.timer3 = cursor.getString(5);
            mysc910water.timer4 = cursor.getString(6);
            mysc910water.timer5 = cursor.getString(7);
            mysc910water.timer6 = cursor.getString(8);
            mysc910water.timer7 = cursor.getString(9);
            mysc910water.timer8 = cursor.getString(10);
            mysc910water.timer9 = cursor.getString(11);
            mysc910water.timer10 = cursor.getString(12);
            mysc910water.timer11 = cursor.getString(13);
            mysc910water.timer12 = cursor.getString(14);

        }

        cursor.close();
        db.close();
        return mysc910water;

    }
}
