/*
 * Sends the app's server requests over HTTP and reports each outcome only as a Bundle delivered on
 * the constructing thread. Each public method builds its request, sends it asynchronously through
 * a new AsyncHttpClient, and returns at once. Each response path, and each local exception, posts
 * a Bundle to the shared handler with a "type" naming the call and a "message" holding "OK" (or
 * "Success" for two calls), the server's error text, or a fixed failure string. Some calls add
 * payload keys such as "Data", "rest" or "data". The handler passes each Bundle to whatever
 * DeviceCallback is set at delivery time, so callers construct the client, set the callback, issue
 * requests and switch on "type". Only getAllDevices changes local state, replacing the device
 * tables in DeviceDatabaseHelper with the server's list.
 */
package com.minotia.Intelligentplant.ble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.synchttp.AsyncHttpClient;
import com.minotia.Intelligentplant.synchttp.AsyncHttpResponseHandler;
import com.minotia.Intelligentplant.synchttp.RequestParams;

import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-request state apart from the Context and the callback, and each response handler
 * captures only its method's arguments. Several requests can therefore be in flight at once, each
 * reporting as a separate message. Two concurrent calls of the same kind yield Bundles with the
 * same "type" and cannot be told apart by it.
 */
public class ApiClient {
    /**
     * Set once in the constructor and passed to every client.get or client.post except
     * remoteSet's, and to DeviceDatabaseHelper.getInstance in getAllDevices.
     */
    Context context;

    //    获取faq
    public void getFaq() {
        // Sends a GET with no query parameters. On success, "reason" equal to "0" means the FAQ
        // content is forwarded as a string under "rest".
        try {

            String serversURL = severs.netaddress + "/GetFAQ";
            // A new client per call means headers added in one method never carry over into
            // another request; every method below follows the same rule.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // The response handler runs later; this method returns as soon as the request is
            // queued, so the caller learns the outcome only from a "GetFAQ" message.
            client.get(context, serversURL, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    // Whatever the cause of the failure, the reported text is the fixed "Error
                    // 500!", so receivers cannot read the real status or cause from the Bundle.
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "GetFAQ");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    // The superclass call comes after the result message is queued, so nothing it
                    // does can keep the callback from being notified.
                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", responseBody + " ");
                    try {
                        // Malformed JSON, or a missing "reason", "rest" or "err" key (get throws
                        // JSONException for an absent key), falls to the catch below and is
                        // reported as "Error!".
                        JSONObject result = new JSONObject(responseBody);

                        // reason is compared as text, so a numeric 0 and the string "0" both
                        // match. For example, {"reason":0,"rest":[1,2]} yields message "OK" with
                        // rest holding "[1,2]".
                        if (result.get("reason").toString().equals("0")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GetFAQ");
                            // rest is stored in its toString form. A JSON object or array arrives
                            // as JSON text the receiver must parse again, while a plain string
                            // arrives unchanged.
                            data.putString("rest", result.get("rest").toString());
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GetFAQ");
                            data.putString("message", result.get("err").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "GetFAQ");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            // Catches only failures while building and queueing the request. These report "Error"
            // without the exclamation mark, which tells a local setup failure apart from an
            // unparseable reply ("Error!").
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "GetFAQ");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Receives every result Bundle from this client. The Bundle always has "type" and a non-null
     * "message"; any other keys depend on the type.
     */
    public interface DeviceCallback {
        void onResult(Bundle data);
    }

    /**
     * The given pictures go up in order as "Picture", "Picture1", ..., skipping empty slots, so a
     * form whose first slot was cleared still sends its other pictures.
     */
    public void uploadImages(Bitmap Picture, Bitmap Picture1, Bitmap Picture2, Bitmap Picture3) {
        // Reads the reply with the same reason/rest/err convention as getFaq, and posts to a URL
        // written directly in this method rather than built from severs.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams p1 = new RequestParams();

            // names is indexed only through filled, so a picture's field name depends on how many
            // earlier slots were non-null, not on its own position.
            String[] names = {"Picture", "Picture1", "Picture2", "Picture3"};
            int filled = 0;
            for (Bitmap picture : new Bitmap[]{Picture, Picture1, Picture2, Picture3}) {
                if (picture != null) {
                    // Example: with Picture null and Picture1 and Picture3 set, Picture1 goes up
                    // as "Picture" and Picture3 as "Picture1"; with all four null, the post
                    // carries no image parts. Every part gets the same ".png" argument, so only
                    // the field name distinguishes them.
                    p1.put(names[filled++], severs.Bitmap2InputStream(picture, 100), ".png");
                }
            }

            // Because this address is not taken from severs, changing the server settings there
            // does not move this upload.
            String serversURL = "http://203.0.113.25:8081/uploadimage";
            // The body is the multipart RequestParams built above. On success, the only reply data
            // forwarded besides the message is rest.
            client.post(context, serversURL, p1, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "uploadimage");
                    // The upload and the community-posting calls report transport failure as
                    // "connection failed", while most device calls use "Error 500!". A receiver
                    // that checks the text must know which family a type belongs to.
                    data.putString("message", "connection failed");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", responseBody + " ");
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("reason").toString().equals("0")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "uploadimage");
                            data.putString("rest", result.get("rest").toString());
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "uploadimage");
                            data.putString("message", result.get("err").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "uploadimage");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "uploadimage");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs ApiClient. That thread must have a Looper, as the main thread does, and
     * every callback runs on it whichever thread the HTTP response arrived on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Bundles built in this class always set "message"; the guard only ensures receivers
            // never see a null there and can call equals on it directly.
            Bundle data = msg.getData();

            if (data.getString("message") == null) {
                data.putString("message", "");
            }
            // callback is read at delivery, not when the request was made. Replacing it between
            // request and reply routes the reply to the new listener, and a null callback drops
            // the result silently.
            if (callback != null) {
                callback.onResult(data);
            }
        }
    };
    /**
     * Public and also settable through setCallback; one listener serves every request type, so it
     * must dispatch on "type".
     */
    public DeviceCallback callback;

    /**
     * The handler field initializer has already run on this same thread before this body, which is
     * what fixes the Looper that results are delivered on.
     */
    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier listener, including for requests already sent whose replies have not
     * yet been delivered.
     */
    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    /*  获取所有设备*/
    public void getAllDevices(String API_KEY) {
        // The key is sent as a form field named API_KEY in params, with no API_KEY header, unlike
        // the later device calls that add one.
        try {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // JSONObject.quote wraps the key in quotes and escapes it. maskKey then replaces the
            // key with *** before the text goes to the log.
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + " }";
            Log.i("order", maskKey(json, API_KEY));
            params.put("API_KEY", API_KEY);
            StringEntity se = new StringEntity(json, "UTF-8");

            // The host here is written into the method rather than read from severs.netaddress2,
            // so changing that setting does not redirect this call.
            String serversURL = "http://api.vendor.example/" + "/get/devices";
            client.post(context, serversURL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    // A transport failure leaves the local tables untouched, because they are
                    // cleared only after a reply has parsed and reported Success.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "getDeviceAll");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        // Every quote directly followed by 5810 loses those four digits before
                        // parsing, in keys and values alike. For example, "ZoneName":"5810abc"
                        // becomes "ZoneName":"abc".
                        responseBody = responseBody.replace("\"5810", "\"");
                        JSONObject result = new JSONObject(responseBody);

                        // Only the exact text "Success" counts. Any other ErrorMessage is
                        // forwarded unchanged and the database is not touched.
                        if (result.get("ErrorMessage").toString().equals("Success")) {

                            // Both tables are cleared before any insert, so the local copy ends up
                            // mirroring the server list. If a later entry throws, for example on a
                            // missing key, the catch reports "Error!" but the tables stay cleared
                            // and hold only the entries inserted so far.
                            DeviceDatabaseHelper.getInstance(context).deleteAllDevices();
                            DeviceDatabaseHelper.getInstance(context).deleteAllSc6400Sensors();
                            // Data is re-parsed from its string form. An empty array clears both
                            // tables, inserts nothing and still reports "OK".
                            JSONArray DeviceArray = new JSONArray(result.get("Data").toString());
                            for (int i = 0; i < DeviceArray.length(); i++) {
                                // An element that is not a JSON object fails this cast; the
                                // exception is caught below like any other parse error and ends
                                // the loop.
                                JSONObject json = (JSONObject) DeviceArray.get(i);
                                Log.i("temp", json.toString());
                                device temp = new device();
                                // These four keys are read for every device type, so a single
                                // entry missing one aborts the whole refresh through the catch.
                                temp.DeviceType = json.get("DeviceType").toString();
                                temp.NetStatus = json.get("NetStatus").toString();
                                temp.SubVersion = json.get("VersionSub").toString();
                                temp.MainVersion = json.get("VersionMain").toString();
                                // optString yields "" for an absent key, so a missing or empty
                                // JsonData is stored as "{}". getString runs only when the key
                                // holds a non-empty value.
                                temp.JsonData = json.optString("JsonData").isEmpty() ? "{}" : json.getString("JsonData");
                                // Type "254" rows take MAC, SN and name from Mac, SN and
                                // GatewayName and set no TransKey or Photo. Every other type reads
                                // DeviceMAC, DeviceSN, ZoneName and ZonePhoto and must carry a
                                // TransKey.
                                if (temp.DeviceType.equals("254")) {// gateway
                                    temp.MAC = json.get("Mac").toString();
                                    temp.SN = json.get("SN").toString();
                                    temp.ZoneName = "" + json.getString("GatewayName");
                                    DeviceDatabaseHelper.getInstance(context).insertDevice(temp);
                                } else if (temp.DeviceType.equals("48"))
                                {
                                    // The "48" branch and the default branch store the same
                                    // fields, only in a different order. TransKey is passed
                                    // through Aes.decrypt16 with Aes.TRANSKEY stripped of spaces,
                                    // so the database holds the decrypt16 output, not the server's
                                    // text.
                                    temp.TransKey = Aes.decrypt16(Aes.TRANSKEY
                                            .replace(" ", ""), json.get("TransKey").toString());
                                    temp.MAC = json.get("DeviceMAC").toString();
                                    temp.Photo = json.get("ZonePhoto").toString();
                                    temp.SN = json.get("DeviceSN").toString();
                                    temp.ZoneName = "" + json.getString("ZoneName");
                                    DeviceDatabaseHelper.getInstance(context).insertDevice(temp);
                                } else
                                {

                                    temp.MAC = json.get("DeviceMAC").toString();
                                    temp.Photo = json.get("ZonePhoto").toString();
                                    temp.TransKey = Aes.decrypt16(Aes.TRANSKEY
                                            .replace(" ", ""), json.get("TransKey").toString());
                                    temp.SN = json.get("DeviceSN").toString();
                                    temp.ZoneName = "" + json.getString("ZoneName");
                                    DeviceDatabaseHelper.getInstance(context).insertDevice(temp);
                                }
                            }
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "getDeviceAll");
                            data.putString("message", "OK");
                            // The raw Data JSON text is forwarded as well, so a receiver can read
                            // fields that the database rows do not keep.
                            data.putString("Data", result.get("Data").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "getDeviceAll");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Reached for malformed JSON and for any exception in the insert loop,
                        // including one thrown after both tables were already cleared.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "getDeviceAll");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "getDeviceAll");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    public void getDevice(String API_KEY, String Mac) {
        // The key and DeviceMAC travel only in the JSON body here; unlike the later device calls,
        // no API_KEY header is added.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Device/Get";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Keys are written bare and values quoted. For example, key k and MAC m give {
            // API_KEY: "k",DeviceMAC:"m" }, logged as { API_KEY: "***",DeviceMAC:"m" }.
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",DeviceMAC:" + JSONObject.quote(Mac) + " }";
            Log.i("order", maskKey(json, API_KEY));
            params.put("API_KEY", API_KEY);
            StringEntity se = new StringEntity(json, "UTF-8");


            // The request body is the JSON entity se sent as application/json, not the form
            // parameters in params.
            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "DeviceGet");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "DeviceGet");
                            data.putString("message", "OK");
                            // Data is forwarded as its JSON text, rendered by toString; unlike
                            // getAllDevices, nothing is written to the database.
                            data.putString("Data", result.get("Data").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "DeviceGet");
                            // In this and the other ErrorMessage-style calls, a failure's message
                            // is the server's ErrorMessage verbatim, so its wording is set by the
                            // server.
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "DeviceGet");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "DeviceGet");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    向设备发送指令
    public void gatewayOrder(String API_KEY, String Mac, String Order) {
        // Order is lowercased before quoting, so "ON" and "on" send the same command. A null Order
        // throws inside the try and is reported as "Error".
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Device/Order";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",DeviceMAC:" + JSONObject.quote(Mac) + ",Order:" + JSONObject.quote(Order.toLowerCase()) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            // The key is sent twice, as a header and inside the JSON body; the gateway, sensor and
            // history calls below use the same pattern.
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "GatewayOrder");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        // Success here is signalled by ErrorMessage equal to "CmdResult", not
                        // "Success". GatewayResultCode and GatewayResultData are then forwarded as
                        // strings, and if either key is missing the reply becomes "Error!".
                        if (result.get("ErrorMessage").toString().equals("CmdResult")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayOrder");
                            data.putString("message", "OK");
                            data.putString("GatewayResultCode", result.get("GatewayResultCode").toString());
                            data.putString("GatewayResultData", result.get("GatewayResultData").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayOrder");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "GatewayOrder");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "GatewayOrder");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    添加消息
    public void addMessage(String title, String content, String imageUrl, String userId) {
        // Posts to severs.netaddress, the same base as getFaq, and reads the reason/err reply
        // convention rather than ErrorMessage.
        try {

            String serversURL = "";
            serversURL = severs.netaddress;
            serversURL = serversURL + "/AddMessage";
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // adminID is always the literal "1". Every other value comes from the arguments and is
            // escaped by JSONObject.quote.
            String json = "{ title: " + JSONObject.quote(title) + ",imageUrl:" + JSONObject.quote(imageUrl) + ",adminID:\"1\",content:" + JSONObject.quote(content) + ",userID:" + JSONObject.quote(userId) + "}";
            // No key is part of this request, so the log line is written without maskKey.
            Log.i("order", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            // The form parameters repeat the JSON fields; the post below sends the JSON entity se
            // as its body.
            params.put("title", title);
            params.put("imageUrl", imageUrl);
            params.put("adminID", "1");
            params.put("content", content);
            params.put("userID", userId);
            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "AddMessage");
                    data.putString("message", "connection failed");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", responseBody + " ");
                    try {
                        JSONObject result = new JSONObject(responseBody);

                        if (result.get("reason").toString().equals("0")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "AddMessage");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "AddMessage");
                            data.putString("message", result.get("err").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "AddMessage");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "AddMessage");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    //    添加文章
    public void addArticle(String title, String content, String imageUrls, String userid, String userName, String userImageUrl) {
        // Uses the same reason/err handshake as addMessage. Both the path and the message type are
        // the exact text "AddAiticle", and receivers must match that spelling.
        try {

            String serversURL = severs.netaddress;

            serversURL = serversURL + "/AddAiticle";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // imageUrls is one string, quoted as a whole, so several URLs must already be joined
            // by the caller; it is not sent as a JSON array.
            String json = "{ title: " + JSONObject.quote(title) + ",imageUrls:" + JSONObject.quote(imageUrls) + ",content:" + JSONObject.quote(content) + ",userID:" + JSONObject.quote(userid) + ",userName:" + JSONObject.quote(userName) + ",userImageUrl:" + JSONObject.quote(userImageUrl) + "}";
            Log.i("order", json);
            StringEntity se = new StringEntity(json, "UTF-8");

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "AddAiticle");
                    data.putString("message", "connection failed");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", responseBody + " ");
                    try {
                        JSONObject result = new JSONObject(responseBody);

                        if (result.get("reason").toString().equals("0")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "AddAiticle");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "AddAiticle");
                            data.putString("message", result.get("err").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "AddAiticle");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "AddAiticle");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    //提交问题报告
    public void addBug(String title, String content, String imageUrls, String userid, String userName, String userImageUrl, String buttype) {
        // Same shape as addArticle with an added bugType field taken from the buttype argument;
        // results are typed "addbug" in lower case.
        try {

            String serversURL = severs.netaddress;

            serversURL = serversURL + "/addbug";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ title: " + JSONObject.quote(title) + ",imageUrls:" + JSONObject.quote(imageUrls) + ",content:" + JSONObject.quote(content) + ",userID:" + JSONObject.quote(userid) + ",userName:" + JSONObject.quote(userName) + ",userImageUrl:" + JSONObject.quote(userImageUrl) + ",bugType:" + JSONObject.quote(buttype) + "}";
            Log.i("order", json);
            StringEntity se = new StringEntity(json, "UTF-8");

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "addbug");
                    data.putString("message", "connection failed");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", responseBody + " ");
                    try {
                        JSONObject result = new JSONObject(responseBody);

                        if (result.get("reason").toString().equals("0")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "addbug");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "addbug");
                            data.putString("message", result.get("err").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "addbug");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "addbug");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    //    添加设备
    public void addDevice(String API_KEY, String SN, String Mac, String DeviceType, String ZoneName, String Location, String ZonePhoto, String VersionMain, String VersionSub) {
        // Sends the device as form parameters with the key in an API_KEY header; no JSON body is
        // built here.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Device/Add";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // getTimezoneOffset gives UTC minus local time in minutes, so negating it yields local
            // minus UTC. At UTC+8 it returns -480 and UtcOffset becomes 480; any daylight-saving
            // shift in force at call time is included.
            int offset = -new Date(System.currentTimeMillis()).getTimezoneOffset();


            params.put("DeviceMAC", Mac);
            params.put("DeviceSN", SN);
            params.put("DeviceType", DeviceType);
            params.put("ZoneName", ZoneName);
            // The field name is the exact text "Loaction", the same one updateDevice uses for the
            // location value.
            params.put("Loaction", Location);
            params.put("VersionSub", VersionSub);
            params.put("VersionMain", VersionMain);
            params.put("ZonePhoto", ZonePhoto);
            // Concatenating with "" sends the offset as decimal text, e.g. "-300" for a device at
            // UTC-5.
            params.put("UtcOffset", "" + offset);
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "DeviceAdd");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "DeviceAdd");
                            data.putString("message", "OK");
                            // The TransKey inside Data is forwarded as received, without the
                            // Aes.decrypt16 step getAllDevices applies. A missing Data object or
                            // TransKey turns the reply into "Error!".
                            data.putString("TransKey", result.getJSONObject("Data").getString("TransKey"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "DeviceAdd");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "DeviceAdd");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "DeviceAdd");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //获取网关列表
    public void getGatewayList(String API_KEY) {
        // Sends the key as both JSON body and header. The list comes back as Data JSON text under
        // "Data", and the local database is not updated.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Gateway/List";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "GatewayList");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayList");
                            data.putString("message", "OK");
                            data.putString("Data", result.get("Data").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayList");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "GatewayList");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "GatewayList");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }


    //deleteDevice
    public void deleteDevice(String API_KEY, String DeviceMAC) {
        // Only the server record is deleted; no DeviceDatabaseHelper row is removed here, so the
        // local table changes only on the next getAllDevices.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Device/delete";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",DeviceMAC:" + JSONObject.quote(DeviceMAC) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "deletedevice");
                    // Transport failure reads "delete Error" here and in addGateway, so receivers
                    // must tell those two apart by "type".
                    data.putString("message", "delete Error");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "deletedevice");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "deletedevice");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "deletedevice");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "deletedevice");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    解绑传感器
    public void unbindSensor(String API_KEY, String DeviceMAC, String DeviceSensorMAC) {
        // Identifies the sensor by DeviceSensorMAC under its parent DeviceMAC. Success carries no
        // payload, only message "OK".
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Sensor/UnBindSensor";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",DeviceMAC:" + JSONObject.quote(DeviceMAC) + ",DeviceSensorMAC:" + JSONObject.quote(DeviceSensorMAC) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "SensorUnBindSensor");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "SensorUnBindSensor");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "SensorUnBindSensor");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "SensorUnBindSensor");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "SensorUnBindSensor");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

//    添加网关

    public void addGateway(String API_KEY, String SN, String Mac, String Name) {
        // Sends SN, Mac and Name alongside the key. A successful add forwards no data, so the
        // caller must refetch to see the new gateway.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Gateway/Add";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",SN:" + JSONObject.quote(SN) + ",Mac:" + JSONObject.quote(Mac) + ",Name:" + JSONObject.quote(Name) + "}";
            Log.i("order", maskKey(json, API_KEY));

            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "GatewayAdd");
                    data.putString("message", "delete Error");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayAdd");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayAdd");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "GatewayAdd");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "GatewayAdd");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    修改设备
    public void updateDevice(String API_KEY, String Mac, String ZoneName, String Location, String ZonePhoto, String Version, String SubVersion) {
        // DeviceMAC is always sent, and each other field only when it is not the empty string. A
        // null argument throws at equals and is reported as "Error".
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Device/Update";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();


            params.put("DeviceMAC", Mac);
            // For example, ZoneName "Kitchen" with every other optional argument "" sends only
            // DeviceMAC and ZoneName.
            if (!ZoneName.equals(""))
                params.put("ZoneName", ZoneName);
            if (!Location.equals(""))
                params.put("Loaction", Location);
            if (!ZonePhoto.equals(""))
                params.put("ZonePhoto", ZonePhoto);
            if (!Version.equals(""))
                params.put("VersionMain", Version);
            if (!SubVersion.equals(""))
                params.put("VersionSub", SubVersion);
            // As in addDevice, the body is form parameters, so the key travels only in this
            // header.
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "DeviceUpdate");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        // Removes every quote-plus-5810 prefix from the whole reply before
                        // parsing, exactly as getAllDevices does.
                        responseBody = responseBody.replace("\"5810", "\"");
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            // Data is re-parsed as an object and only its ZonePhoto is forwarded.
                            // A reply whose Data lacks ZonePhoto is reported as "Error!" even when
                            // ErrorMessage says Success.
                            JSONObject data1 = new JSONObject(result.get("Data").toString());
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "DeviceUpdate");
                            data.putString("message", "OK");
                            data.putString("ZonePhoto", data1.get("ZonePhoto").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "DeviceUpdate");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "DeviceUpdate");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "DeviceUpdate");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    获取网关网络状态
    public void checkGatewayNetStatus(String API_KEY, String Mac) {
        // Asks for one gateway's network state by Mac. On success only Data.NetStatus is
        // forwarded, as text.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Gateway/CheckNetStatus";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",Mac:" + JSONObject.quote(Mac) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "GatewayCheckNetStatus");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            JSONObject data1 = new JSONObject(result.get("Data").toString());
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayCheckNetStatus");
                            data.putString("message", "OK");
                            data.putString("NetStatus", data1.get("NetStatus").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "GatewayCheckNetStatus");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "GatewayCheckNetStatus");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "GatewayCheckNetStatus");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    添加历史数据
    public void addHistory(String API_KEY, String DeviceMAC, String Data) {
        // Data is placed between brackets without quoting, so it must already be JSON elements
        // separated by commas. For example, {"t":1},{"t":2} becomes Data:[{"t":1},{"t":2}], and an
        // empty string gives Data:[].
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/History/Add";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",DeviceMAC:" + JSONObject.quote(DeviceMAC) + ",Data:[" + Data + "]}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "HistoryAdd");
                    data.putString("message", "Error 500!");
                    // Every failure path, but not success, returns the original Data under "data",
                    // so a receiver still holds readings that did not reach the server.
                    data.putString("data", Data);
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "HistoryAdd");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "HistoryAdd");
                            data.putString("message", result.get("ErrorMessage").toString());
                            data.putString("data", Data);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "HistoryAdd");
                        data.putString("message", "Error!");
                        data.putString("data", Data);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "HistoryAdd");
            data.putString("message", "Error");
            data.putString("data", Data);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    绑定传感器
    public void bindSensor(String API_KEY, String DeviceMAC, String DeviceType, String DeviceSensorMAC) {
        // Binds DeviceSensorMAC to DeviceMAC with its DeviceType, all sent as quoted strings;
        // success returns only "OK".
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/Sensor/BindSensor";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",DeviceMAC:" + JSONObject.quote(DeviceMAC) + ",DeviceType:" + JSONObject.quote(DeviceType) + ",DeviceSensorMAC:" + JSONObject.quote(DeviceSensorMAC) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "SensorBindSensor");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "SensorBindSensor");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "SensorBindSensor");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "SensorBindSensor");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "SensorBindSensor");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }


    //    获取历史数据
    public void getSensorHistories(String API_KEY, String DeviceMAC) {
        // Uses a lower-case path on netaddress2 rather than an /api/ route. On success the whole
        // raw reply, not just Data, is forwarded under "data", with message "Success" rather than
        // "OK".
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/get/sensor/histories";
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ", DeviceMAC:" + JSONObject.quote(DeviceMAC) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "sensorhistories");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "sensorhistories");
                            data.putString("message", "Success");
                            data.putString("data", responseBody);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "sensorhistories");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "sensorhistories");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "sensorhistories");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //    添加历史数据
    public void addSensorHistory(String API_KEY, String DeviceMAC, String Data, String TimeStamp) {
        // Embeds Data the same raw way as addHistory and adds TimeStamp. Its replies are typed
        // "SensorHistoryAdd", distinct from addHistory's "HistoryAdd".
        try {
            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/add/sensor/history";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // TimeStamp goes through JSONObject.quote, so even a numeric value is sent as a JSON
            // string, e.g. 12345 becomes TimeStamp:"12345".
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",TimeStamp:" + JSONObject.quote(TimeStamp) + ",DeviceMAC:" + JSONObject.quote(DeviceMAC) + ",Data:[" + Data + "]}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "SensorHistoryAdd");
                    data.putString("message", "Error 500!");
                    data.putString("data", Data);
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "SensorHistoryAdd");
                            data.putString("message", "OK");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "SensorHistoryAdd");
                            data.putString("message", result.get("ErrorMessage").toString());
                            data.putString("data", Data);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "SensorHistoryAdd");
                        data.putString("message", "Error!");
                        data.putString("data", Data);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "SensorHistoryAdd");
            data.putString("message", "Error");
            data.putString("data", Data);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    //远程控制
    public void remoteSet(String API_KEY, String Mac, String Action, String Runtime) {
        // The only call that posts without a Context and parses its reply with fastjson. Success
        // is ResultCode "0" rather than an ErrorMessage text.
        try {
            RequestParams parameter = new RequestParams();
            // With a null key no form fields are added and the post carries an empty body;
            // otherwise Mac, Action and Runtime go as form fields.
            if (API_KEY != null) {
                parameter.put("Mac", Mac);
                parameter.put("Action", Action);
                parameter.put("Runtime", Runtime);
            }
            // This log text is built by plain concatenation, so values appear unquoted. With a
            // null key, maskKey returns it as is and the log shows API_KEY:null.
            Log.i("order", maskKey("{API_KEY:" + API_KEY + ",Mac:" + Mac + ",Action:" + Action + ",Runtime:" + Runtime + "}", API_KEY));
            String serversURL = "";
            serversURL = severs.netaddress2;
            serversURL = serversURL + "/remote/set";
            AsyncHttpClient client = new AsyncHttpClient();

            client.addHeader("API_KEY", API_KEY);
            // On failure this handler neither logs nor calls the superclass; it only queues the
            // "remoteset" message.
            client.post(serversURL, parameter, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String msg) {
                    Message msg2 = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "remoteset");
                    data.putString("message", "Error 500!");
                    msg2.setData(data);
                    handler.sendMessage(msg2);
                }

                @Override
                public void onSuccess(int statusCode, String msg) {
                    try {
                    Log.e("DeleteGarden", msg);
                    com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSON.parseObject(msg);
                    // fastjson's get returns null for an absent key, so a reply without ResultCode
                    // throws on toString and is reported as "Error!". A ResultCode of 0 as a
                    // number or as a string both match.
                    if (result.get("ResultCode").toString().equals("0")) {
                        Message msg2 = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "remoteset");
                        data.putString("message", "Success");
                        // The full reply text is forwarded under "data", so the receiver can read
                        // any extra fields itself.
                        data.putString("data", msg);
                        msg2.setData(data);
                        handler.sendMessage(msg2);
                    } else {
                        Message msg2 = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "remoteset");
                        data.putString("message", result.get("ErrorMessage").toString());
                        msg2.setData(data);
                        handler.sendMessage(msg2);
                    }
                    } catch (Exception e) {
                        Message msg2 = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "remoteset");
                        data.putString("message", "Error!");
                        msg2.setData(data);
                        handler.sendMessage(msg2);
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            Message msg2 = new Message();
            Bundle data = new Bundle();
            data.putString("type", "remoteset");
            // Local setup failures here report "Network Anomalies", text that no other method
            // uses.
            data.putString("message", "Network Anomalies");
            msg2.setData(data);
            handler.sendMessage(msg2);
        }
    }

    //    获取历史数据
    public void getHistoryPageList(String API_KEY, String PageSize, String PageIndex, String DeviceMAC) {
        // PageSize and PageIndex are sent as quoted strings, e.g. "20" and "1", so callers pass
        // them as text rather than numbers.
        try {

            String serversURL = "";
            serversURL = severs.netaddress2;

            serversURL = serversURL + "/api/History/PageList";

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String json = "{ API_KEY: " + JSONObject.quote(API_KEY) + ",PageSize:" + JSONObject.quote(PageSize) + ",PageIndex:" + JSONObject.quote(PageIndex) + ",DeviceMAC:" + JSONObject.quote(DeviceMAC) + "}";
            Log.i("order", maskKey(json, API_KEY));
            params.put("json", json);
            StringEntity se = new StringEntity(json, "UTF-8");
            client.addHeader("API_KEY", API_KEY);

            client.post(context, serversURL, se, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + responseBody);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "HistoryPageList");
                    data.putString("message", "Error 500!");
                    msg.setData(data);
                    handler.sendMessage(msg);

                    super.onFailure(error, responseBody);
                }

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + responseBody);
                    Log.i("rev", "" + responseBody);
                    try {
                        JSONObject result = new JSONObject(responseBody);

                        if (result.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "HistoryPageList");
                            // The server's own PageIndex is forwarded, so a receiver can match a
                            // page to its request when several pages are loading at once.
                            data.putString("PageIndex", result.get("PageIndex").toString());
                            data.putString("message", "OK");
                            data.putString("Data", result.get("Data").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("type", "HistoryPageList");
                            data.putString("message", result.get("ErrorMessage").toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("type", "HistoryPageList");
                        data.putString("message", "Error!");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            Log.i("错误", e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("type", "HistoryPageList");
            data.putString("message", "Error");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    // 日志中隐藏 API_KEY
    private static String maskKey(String text, String key) {
        // An empty key returns early because String.replace with an empty target inserts the
        // replacement between every character, e.g. "ab" would become "***a***b***".
        if (key == null || key.isEmpty()) {
            return text;
        }
        // Every occurrence is replaced, including any that falls inside another field's value. For
        // example, key "abc" turns { API_KEY: "abc" } into { API_KEY: "***" }.
        return text.replace(key, "***");
    }
}
