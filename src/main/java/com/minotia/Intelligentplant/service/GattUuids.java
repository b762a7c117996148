/*
 * Holds a few GATT UUID strings and a private table that gives readable names for some of them,
 * filled once at class load.
 */
package com.minotia.Intelligentplant.service;

import java.util.HashMap;

public class GattUuids {
    private static HashMap<String, String> uuidNames = new HashMap<String, String>();

    public static String heartRateMeasurementUuid = "00002a37-0000-1000-8000-00805f9b34fb";

    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    static {
         uuidNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
         uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
         uuidNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
         uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }
}
