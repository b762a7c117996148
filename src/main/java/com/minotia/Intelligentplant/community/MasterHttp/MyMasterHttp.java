/*
 * Wraps the app's server calls for gateways, devices, gardens, rules, remote commands, feedback,
 * email changes, push notices, image upload and weather. Each public request method builds form or
 * JSON parameters, fires an asynchronous GET or POST and returns at once. Outcomes come back as a
 * Bundle holding a "type" that names the operation and a "message" such as "Success", the server's
 * error text, "Error 500!" or a local fallback, sent as a Message to the shared handler field. The
 * handler forwards each Bundle to the one registered listener, so callers register before calling
 * and tell concurrent results apart by type. getDeviceAll also rewrites the local device database,
 * and getGardens caches the garden list in SharedPreferences.
 */
package com.minotia.Intelligentplant.community.MasterHttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.community.util.LocaleUtil;
import com.minotia.Intelligentplant.community.util.LogUtil;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.synchttp.AsyncHttpClient;
import com.minotia.Intelligentplant.synchttp.AsyncHttpResponseHandler;
import com.minotia.Intelligentplant.synchttp.RequestParams;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

/**
 * Create instances on a thread that has a Looper. The handler field uses the no-argument Handler
 * constructor, which binds to the creating thread's Looper and throws if that thread has none.
 * Every listener callback then runs on that thread, whatever thread the HTTP client uses for its
 * own callbacks. One instance can have several requests in flight at once. They all report through
 * the same handler and listener, and only the "type" string in each Bundle tells their results
 * apart.
 */
public class MyMasterHttp {
    /**
     * Held for the life of the instance. getDeviceAll uses it to reach DeviceDatabaseHelper,
     * getGardens uses it to open the "GetGarden" preferences, and the JSON and form posts that
     * take a Context argument pass it to the client. Whatever Context is passed in is kept for as
     * long as this object lives.
     */
    private Context context;

    /**
     * Base for the Gateway/, Device/ and Account/ endpoints. Paths are joined by plain
     * concatenation without a separator, so this value must keep its trailing slash for lwpIp +
     * "Gateway/Add" to form a valid path. Responses from these endpoints are read through their
     * ResultCode and ErrorMessage fields.
     */
    private static String lwpIp = "http://legacy.service.example/api/";
    /**
     * Base for the push-info and image-upload endpoints. Their responses use a different envelope
     * from the other bases: "reason" carries the status, with "0" meaning success, "err" carries
     * the error text, and "rest" carries the upload result. Callers that read the Bundle for these
     * types get data drawn from those fields.
     */
    public static String newIP = "http://203.0.113.25:8081/";
    public static String yahooIP = "http://query.yahooapis.com/v1/";
    /**
     * Base for the garden, rule, remote-command and device-list endpoints. Most are answered with
     * ResultCode and ErrorMessage. getDeviceAll and getunbounddevices instead judge success by the
     * ErrorMessage text alone. The field is public and static, so a change made anywhere affects
     * every instance from then on.
     */
    public static String lwpIPNew = "http://app.service.example/";
    /**
     * Only stores the context. The handler field initializer has already run before this body
     * executes, so the handler exists as soon as the constructor returns. No listener is set yet,
     * though, so results from requests started before setOnMasterHttpCallBackListener are dropped.
     */
    public MyMasterHttp(Context context) {
        this.context = context;
    }



    /**
     * Writes the raw gardens response to the "GardensData" preferences file under the key
     * "gardens". It goes through the application context rather than the instance context, so the
     * same file is reached whichever screen created this object. commit() writes synchronously on
     * the calling thread and returns a success flag that is ignored here. A later call overwrites
     * the earlier value, because the key never changes.
     */
    private void saveGardens(String data){
        SharedPreferences sharedPreferences= MyApplication.getContext().getSharedPreferences("GardensData",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=sharedPreferences.edit();
//把单个数据存放到文件里去
        editor.putString("gardens",data);
        editor.commit();
    }

    /**
     * 添加网关接口
     *
     * @param apiKey      API_KEY
     * @param gatewayName 网关名字
     * @param gatewayMac  网关ID
     */
    public void addGateway(String apiKey, String gatewayName, String gatewayMac) {
        // The try, post, and callback shape here repeats in almost every method below. Parameters
        // are filled only when apiKey is non-null, so a null key still sends the request, but with
        // an empty form. Success means the response's ResultCode reads "0". On success the whole
        // response body goes into the Bundle under "data". On a server-side failure, message
        // carries ErrorMessage. Every branch, including the catch, reports through the handler, so
        // the listener always receives a message of type "GatewayAdd".
        try {
            RequestParams params = new RequestParams();
            if (apiKey != null) {
                params.put("API_KEY", apiKey);
                params.put("GatewayName", gatewayName);
                params.put("Mac", gatewayMac);
            }
            String url = lwpIp + "Gateway/Add";
            AsyncHttpClient client = new AsyncHttpClient();
            // The callback runs after addGateway has returned, so exceptions thrown inside it are
            // not caught by the surrounding try. For example, if the body has no ResultCode, get
            // returns null and toString throws inside onSuccess. In that case no GatewayAdd
            // message is sent at all.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("网关", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    // The comparison is done on the string form of the value, so both a numeric 0
                    // and a string "0" in the JSON match. A value like "00" or 0.0 would fall into
                    // the error branch instead.
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatewayAdd");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatewayAdd");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                // Any transport-level failure is reported with the same fixed text, whatever the
                // actual status code or exception was. The error and content arguments are not
                // passed on, so the listener cannot tell a timeout from a server error.
                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GatewayAdd");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // This catch covers only building the parameters and starting the request. It still
            // reports through the handler instead of calling the listener directly. Because
            // sendMessage queues the message, even this immediate failure reaches the listener
            // after addGateway has returned, just as network results do.
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GatewayAdd");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 删除网关
     *
     * @param apiKey      API_KEY
     * @param gatewayMac  网关ID
     */
    public void deleteGateway(String apiKey, String gatewayMac) {
        // Same flow as addGateway against Gateway/Delete. It sends only API_KEY and Mac, and
        // reports type "GatewayDelete". With a null apiKey an empty form is posted, and the
        // server's reply decides which message the listener sees.
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("Mac", gatewayMac);
            }
            String url = lwpIp + "Gateway/Delete";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("网关", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatewayDelete");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatewayDelete");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GatewayDelete");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GatewayDelete");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }




    /**
     * 删除设备接口
     *
     * @param apiKey    API_KEY
     * @param deviceMac 设备ID
     */
    public void deleteDevice(String apiKey, String deviceMac) {
        // Same flow against Device/Delete. Note the parameter name here is "DeviceMAC", while the
        // gateway endpoints use "Mac". It reports type "DeleteDevice" and, on success, puts the
        // whole response body under "data".
        try {
            RequestParams params = new RequestParams();
            if (apiKey != null) {
                params.put("API_KEY", apiKey);
                params.put("DeviceMAC", deviceMac);
            }
            String url = lwpIp + "Device/Delete";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("删除设备", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "DeleteDevice");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "DeleteDevice");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "DeleteDevice");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "DeleteDevice");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }



    /**
     * 获取天气
     *
     * @param position 地址
     */
    public void getWeather(String position) {
        // Builds a complete YQL query URL instead of using a base field, and inserts position as
        // given between the percent-encoded quote marks of the text clause. For example, position
        // "Anchorage" yields ...text%3D%22Anchorage%2C%20ak%22..., so the place text always ends
        // with ", ak".
        try {
            String url = "https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20" +
                    "(select%20woeid%20from%20geo.places(1)%20where%20text%3D%22" + position + "%2C%20ak%22)&format=json&" +
                    "env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
            Log.e("urls", url);
            AsyncHttpClient client = new AsyncHttpClient();
            // Sends the request as a GET with the application context, not the stored instance
            // context. Unlike the other methods, it has no parameters object; everything travels
            // in the query string.
            client.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    // A null body produces no message at all. The listener hears nothing for that
                    // request, since only the non-null branch sends anything.
                    if (data!= null) {
                        Log.e("天气", data);
                        JSONObject jsonObject = JSON.parseObject(data);
                        // Success here means the "query" member is present and its string form is
                        // not empty. If "query" is missing, get returns null and toString throws
                        // inside the callback, so no message is sent.
                        if (!jsonObject.get("query").toString().equals("")) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "GetWeather");
                            bundle.putString("message", "Success");
                            bundle.putString("data", data);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "GetWeather");
                            // Uses "Failed" rather than a server-supplied text, because the
                            // weather response has no ErrorMessage field to pass on.
                            bundle.putString("message", "Failed");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GetWeather");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GetWeather");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }





    /**
     * 获取推送的信息
     */
    public void getPushInfo() {
        try {
            // A GET against the newIP base, with the device's language code appended as the only
            // query parameter. Success is judged by "reason" equal to "0", and the error text is
            // taken from "err". The type string is "GatePushInfo", so listeners must match that
            // exact spelling.
            String url = newIP + "getpushofall" + "?languageCode=" + LocaleUtil.getLanguageCode();
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("tips", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("reason").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatePushInfo");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatePushInfo");
                        bundle.putString("message", jsonObject.get("err").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GatePushInfo");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GatePushInfo");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }



    /**
     * 提交反馈信息
     *
     * @param apiKey          API_KEY
     * @param feedbackMessage 反馈信息
     */
    public void feedbackadd(String apiKey, String feedbackMessage,String relamobile) {
        // Posts to a literal URL instead of joining one of the base fields, so changing lwpIPNew
        // does not move this endpoint. The relamobile argument travels as "Contacts". All three
        // fields are sent only when apiKey is non-null.
        try {
            RequestParams params = new RequestParams();
            String url = "http://app.service.example/feedback/add";
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("Message", feedbackMessage);
                params.put("Contacts",relamobile);
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("feedbackadd", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "feedbackadd");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "feedbackadd");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "feedbackadd");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "feedbackadd");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取验证码
     *
     * @param email 邮箱
     */
    public void getChangeEmailCode(String email) {
        // The gate is on email instead of an API key: a null email posts an empty form. On success
        // the Bundle carries only type and message. No response data is passed on, so a caller
        // cannot read anything the server returned beyond the outcome.
        try {
            RequestParams params = new RequestParams();
            if (email != null) {
                params.put("email", email);
            }
            String url = lwpIp + "Account/GetVerificationCode";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GetVerificationCode");
                        bundle.putString("message", "Success");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GetVerificationCode");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GetVerificationCode");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GetVerificationCode");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取所有设备
     *
     * @param apiKey API_KEY
     */
    public void getDeviceAll(String apiKey) {
        // Fetches every device of the account and replaces the local device table with that list.
        // It parses with org.json instead of fastjson, because it walks the result as a JSONArray.
        // Results are reported under type "getDeviceAll", and the listener gets the raw Data text
        // under the capitalised key "Data".
        try {
            String url = lwpIPNew + "/get/devices";
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String order = "{ API_KEY: \"" + apiKey + "\" }";
            params.put("API_KEY", apiKey);
            StringEntity strEntity = new StringEntity(order, "UTF-8");
            // The request is sent as a form post of params, with the stored context as the
            // request's Context. API_KEY is added without a null check, unlike the other methods.
            client.post(context, url, params, new AsyncHttpResponseHandler() {
                // Overrides the single-argument onSuccess(String) rather than the (int, String)
                // form the other methods use. No status code is seen here.
                @Override
                public void onSuccess(String data) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + data);
                    Log.i("rev", "" + data);
                    try {
                        // Every occurrence of a double quote directly followed by 5810 loses those
                        // four characters before parsing. For example, "5810ABC" becomes "ABC".
                        // Other text in the body is left as it is.
                        data = data.replace("\"5810", "\"");
                        org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                        // Success is judged by the ErrorMessage text being exactly "Success", not
                        // by ResultCode. Any other text is passed to the listener unchanged as the
                        // message.
                        if (jsonObject.get("ErrorMessage").toString().equals("Success")) {
                            // Both local tables are cleared before the loop, so after a full run
                            // they mirror the server list exactly. If any row throws part-way
                            // through, the tables keep only the rows inserted so far, and the
                            // listener gets "Error!" instead of "Success".
                            DeviceDatabaseHelper.getInstance(context).deleteAllDevices();
                            DeviceDatabaseHelper.getInstance(context).deleteAllSc6400Sensors();
                            // Data is turned back into text and re-parsed as an array. If Data is
                            // not a JSON array, the JSONException lands in the inner catch and is
                            // reported as "Error!".
                            JSONArray jsonArray = new JSONArray(jsonObject.get("Data").toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                org.json.JSONObject jsonObject1 = (org.json.JSONObject) jsonArray.get(i);
                                Log.i("temp", jsonObject1.toString());
                                device Device = new device();
                                Device.DeviceType = jsonObject1.get("DeviceType").toString();
                                Device.NetStatus = jsonObject1.get("NetStatus").toString();
                                Device.SubVersion = jsonObject1.get("VersionSub").toString();
                                Device.MainVersion = jsonObject1.get("VersionMain").toString();
                                // optString returns an empty string both when JsonData is absent
                                // and when it is empty. Either way the device stores "{}", so
                                // later code can always parse JsonData as an object.
                                Device.JsonData = jsonObject1.optString("JsonData").isEmpty() ? "{}" : jsonObject1.getString("JsonData");
                                // Type "254" rows are read from Mac, SN and GatewayName. They
                                // carry no TransKey or ZonePhoto, so those device fields keep
                                // whatever defaults the device class gives them.
                                if (Device.DeviceType.equals("254")) {
                                    Device.MAC = jsonObject1.get("Mac").toString();
                                    Device.SN = jsonObject1.get("SN").toString();
                                    Device.ZoneName = "" + jsonObject1.getString("GatewayName");
                                    DeviceDatabaseHelper.getInstance(context).insertDevice(Device);
                                } else if (Device.DeviceType.equals("48")) {
                                    // The received TransKey is passed through Aes.decrypt16, using
                                    // the TRANSKEY constant with all spaces removed as the key.
                                    // The value returned is what gets stored on the device. A
                                    // decryption exception ends the whole loop through the inner
                                    // catch.
                                    Device.TransKey = Aes.decrypt16(Aes.TRANSKEY.replace(" ", ""), jsonObject1.get("TransKey").toString());
                                    Device.MAC = jsonObject1.get("DeviceMAC").toString();
                                    Device.Photo = jsonObject1.get("ZonePhoto").toString();
                                    Device.SN = jsonObject1.get("DeviceSN").toString();
                                    Device.ZoneName = "" + jsonObject1.getString("ZoneName");
                                    DeviceDatabaseHelper.getInstance(context).insertDevice(Device);
                                } else {
                                    Device.MAC = jsonObject1.get("DeviceMAC").toString();
                                    Device.ZoneName = "" + jsonObject1.getString("ZoneName");
                                    Device.Photo = jsonObject1.get("ZonePhoto").toString();
                                    Device.TransKey = Aes.decrypt16(Aes.TRANSKEY.replace(" ", ""), jsonObject1.get("TransKey").toString());
                                    Device.SN = jsonObject1.get("DeviceSN").toString();
                                    DeviceDatabaseHelper.getInstance(context).insertDevice(Device);
                                }

                            }
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "getDeviceAll");
                            bundle.putString("message", "Success");
                            // Uses the key "Data" with a capital D, while most other methods use
                            // "data". A listener reading the device list must ask for "Data".
                            bundle.putString("Data", jsonObject.get("Data").toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "getDeviceAll");
                            bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "getDeviceAll");
                        bundle.putString("message", "Error!");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                // Logs the failure content, posts "Error 500!", and then hands the failure to the
                // base handler's own onFailure after the message is queued.
                @Override
                public void onFailure(Throwable error, String content) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + content);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "getDeviceAll");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    super.onFailure(error, content);
                }
            });
        } catch (Exception ex) {
            Log.i("错误", ex.toString());
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "getDeviceAll");
            bundle.putString("message", "Error");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }



    /**
     * Compresses the bitmap into memory as PNG and wraps the bytes in a stream that can be read
     * once. PNG is lossless, so Android ignores the quality argument for this format. For example,
     * 100 and 0 give the same bytes. The whole encoded image sits in memory while the stream is
     * alive, and a null bitmap throws right away.
     */
    public static InputStream Bitmap2InputStream(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * 更新单个设备
     *
     * @param deviceMac 设备ID
     * @param apiKey    API_KEY
     * @param jsondata  JsonData
     * @param photoData 图片信息
     * @param zoneName  地区名字
     * @param isRainDelay 是否延时
     */
    public void updateDevice(String deviceMac, String photoData, String apiKey, String jsondata, String zoneName,String isRainDelay,
                             String workMode,String location,String versionMain,String versionSub) {
        // Sends all ten device fields in one Device/Update form post. The gate is on deviceMac,
        // not on apiKey, so a null MAC posts an empty form. On success the whole response goes
        // under "data" with type "DeviceUpdate".
        try {
            // The fully qualified names point to the same synchttp classes that are already
            // imported, so behaviour matches the other methods.
            com.minotia.Intelligentplant.synchttp.RequestParams params = new com.minotia.Intelligentplant.synchttp.RequestParams();
            if (deviceMac != null) {
                params.put("DeviceMAC", deviceMac);
                params.put("ZonePhoto", photoData);
                params.put("API_KEY", apiKey);
                params.put("JsonData", jsondata);
                params.put("ZoneName", zoneName);
                params.put("IsRainDelay", isRainDelay);
                params.put("WorkMode",workMode);
                params.put("Location",location);
                params.put("VersionSub",versionSub);
                params.put("VersionMain",versionMain);
            }
            String url = lwpIp + "Device/Update";
            com.minotia.Intelligentplant.synchttp.AsyncHttpClient client = new com.minotia.Intelligentplant.synchttp.AsyncHttpClient();
            client.post(url, params, new com.minotia.Intelligentplant.synchttp.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("更新设备", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "DeviceUpdate");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "DeviceUpdate");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "DeviceUpdate");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "DeviceUpdate");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 提交图片信息
     * @param image   图片
     */
    public void uploadImage(Bitmap image) {
        // Posts to the newIP upload endpoint. A null image skips the Picture part, but the request
        // is still sent, with an empty form. The image travels as a file part named ".png", built
        // by Bitmap2InputStream at quality 100.
        try {
            RequestParams params = new RequestParams();
            String url = newIP + "uploadimage";
            if (image != null) {
                params.put("Picture",Bitmap2InputStream(image,100),".png");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("上传图片", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("reason").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "uploadImage");
                        bundle.putString("message", "Success");
                        // On success only the "rest" member is passed on as "data", not the whole
                        // body. A missing "rest" makes toString throw inside the callback, and
                        // then no message is sent.
                        bundle.putString("data",jsonObject.get("rest").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "uploadImage");
                        bundle.putString("message", jsonObject.get("err").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "uploadImage");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "DeviceUpdate");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 修改设备的缩略图
     * @param apiKey   API_KEY
     * @param deviceMAC   设备mac
     * @param image   图片
     */
    public void updateDeviceImage(String apiKey, String deviceMAC,Bitmap image) {
        // Reuses the Device/Update endpoint, but sends only API_KEY, DeviceMAC and the photo as a
        // PNG file part. It reports type "UpdateDeviceImage", so its results are not mixed up with
        // updateDevice results.
        try {
            RequestParams params = new RequestParams();
            String url = lwpIp + "Device/Update";
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("DeviceMAC", deviceMAC);
                // The bitmap is encoded inside the null-key gate. A null image makes
                // Bitmap2InputStream throw, and the catch below reports that as "Network
                // Anomalies".
                params.put("ZonePhoto",Bitmap2InputStream(image,100),".png");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("更新设备图片", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UpdateDeviceImage");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UpdateDeviceImage");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "UpdateDeviceImage");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "UpdateDeviceImage");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 获取网关列表
     * @param apiKey API_KEY
     */
    public void getGatewayList(String apiKey) {
        // Lists the gateways for a key. On success the whole response body goes under "data" for
        // the listener to parse. The type is "GatewayList".
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
            }
            String url = lwpIp + "Gateway/List";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("网关", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatewayList");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GatewayList");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GatewayList");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GatewayList");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 修改邮箱
     * @param apiKey API_KEY
     */
    public void resetEmail(String apiKey,String userId,String email,String verificationCode,String password) {
        // Sends the user id, new email, verification code and password as form fields, and only
        // when apiKey is non-null. Like getChangeEmailCode, success carries only type and message,
        // with no response data. Pair it with a prior getChangeEmailCode, which supplies the code
        // this call needs.
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("UserID", userId);
                params.put("Email", email);
                params.put("VerificationCode", verificationCode);
                params.put("Password", password);
            }
            String url = lwpIp + "Account/ResetEmail";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("修改邮箱", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "ResetEmail");
                        bundle.putString("message", "Success");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "ResetEmail");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "ResetEmail");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "ResetEmail");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * 新的API 创建花园
     * @param apiKey
     * @param gardenName 花园名字
     * @param location 花园定位
     * @param environment 花园环境
     * @param isVacationMode 是否开启假日模式
     */
    public void createGarden(String apiKey,String gardenName,String location,String environment,boolean isVacationMode){
        // isVacationMode + "" turns the boolean into the text "true" or "false" before sending.
        // The garden fields are sent only when apiKey is non-null.
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("GardenName", gardenName);
                params.put("Location", location);
                params.put("Environment", environment);
                params.put("IsVacationMode", isVacationMode + "");
            }
            String url = lwpIPNew + "create/garden";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("createGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "CreateGarden");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        // Also pulls GardenId out of the nested Data object, so the listener does
                        // not have to parse the body. If Data is absent, getJSONObject returns
                        // null and the call throws inside the callback, so no message is sent.
                        bundle.putString("GardenId", jsonObject.getJSONObject("Data").getString("GardenId"));
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "CreateGarden");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "CreateGarden");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "CreateGarden");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API 删除花园
     * @param apiKey
     * @param gardenId 花园id
     */
    public void deleteGarden(String apiKey,String gardenId){
        // Deletes by garden id. On success the whole response body goes under "data", with type
        // "DeleteGarden".
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("GardenId",gardenId);
            }
            String url = lwpIPNew + "delete/garden";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "DeleteGarden");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "DeleteGarden");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "DeleteGarden");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "DeleteGarden");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 新的API  根据名字获取某个花园
     * @param apiKey
     * @param gardenName 花园名字
     */
    public void getGarden(String apiKey,String gardenName){
        // Looks up a single garden by its name, not its id. On success the whole response body
        // goes under "data", with type "GetGarden".
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("GardenName",gardenName);
            }
            String url = lwpIPNew + "get/garden";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("garden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GetGarden");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GetGarden");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GetGarden");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GetGarden");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  获取所有花园
     * @param apiKey
     */
    public void getGardens(String apiKey){
        // Fetches every garden for a key. On success it stores the body in two places before
        // reporting. It also puts the same body under "data".
        try {
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
            }
            String url = lwpIPNew + "get/gardens";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    LogUtil.logLong(data, 500, "garden");
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GetGardens");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        // The body is cached under key "data" in the "GetGarden" file, opened
                        // through the instance context. saveGardens then writes the same text to
                        // "GardensData". Both writes are synchronous commits that happen before
                        // the message is queued, so the listener can read either cache at once.
                        SharedPreferences sp = context.getSharedPreferences("GetGarden",
                                Context.MODE_PRIVATE);
                        sp.edit().putString("data", data).commit();
                        saveGardens(data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "GetGardens");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "GetGardens");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "GetGardens");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  将规则删除
     * @param apiKey
     * @param RuleId 规则ID
     */
    public void deleterule(String apiKey,String RuleId){
        // The key travels as an API_KEY request header, not a form field. The null check on apiKey
        // still gates whether RuleId is put into the form at all.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("RuleId", RuleId);
            }
            String url = lwpIPNew + "delete/rule";
            AsyncHttpClient client = new AsyncHttpClient();
            // The header is set on this new client only. Each call creates its own client, so
            // headers never carry over from one request to the next.
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "deleterule");
                        bundle.putString("message", "Success");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "deleterule");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "deleterule");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "deleterule");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 新的API  获取规则情况信息
     * @param apiKey
     * @param Mac 设备mac
     */
    public void getrules(String apiKey,String Mac){
        // Sends the device MAC as a form field and the key as a header. On success it passes on
        // only the Data member, as text under "data". A missing Data makes toString throw in the
        // callback, and then no message is sent.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("Mac", Mac);
            }
            String url = lwpIPNew + "get/rules";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "getrules");
                        bundle.putString("message", "Success");
                        bundle.putString("data",jsonObject.get("Data").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "getrules");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "getrules");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "getrules");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  进行设备设置的添, 修改
     * @param apiKey
     * @param Mac 设备mac
     * @param cmd 规则cmd
     * @param name 规则名字
     * @param ruleType 规则类型
     */
    public void setrules(String apiKey,String Mac,String cmd,String name,String ruleType){
        // The first of three setrules overloads. All of them post to set/rule with the key in a
        // header and report type "setrules". This one sends Mac, Cmd, Name and RuleType without a
        // RuleId.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("Mac", Mac);
                params.put("Cmd",cmd);
                params.put("Name",name);
                params.put("RuleType",ruleType);
            }
            String url = lwpIPNew + "set/rule";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setrules");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setrules");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Only this overload logs the failure content before posting the fixed "Error
                    // 500!" text.
                    Log.e("DeleteGarden", content);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "setrules");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "setrules");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  进行设备设置的添, 修改
     * @param apiKey
     * @param Mac 设备mac
     * @param cmd 规则cmd
     * @param name 规则名字
     * @param ruleType 规则类型
     * @param ruleId id
     */
    public void setrules(String apiKey,String Mac,String cmd,String name,String ruleType,String ruleId){
        // Same as the five-argument overload, plus a RuleId form field so the request names a
        // specific rule.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("Mac", Mac);
                params.put("Cmd",cmd);
                params.put("Name",name);
                params.put("RuleType",ruleType);
                params.put("RuleId",ruleId);
            }
            String url = lwpIPNew + "set/rule";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setrules");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setrules");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "setrules");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "setrules");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  进行设备设置的添, 修改, 并设置是否启用
     * @param apiKey
     * @param Mac 设备mac
     * @param cmd 规则cmd
     * @param name 规则名字
     * @param ruleType 规则类型
     * @param ruleId id
     * @param isActive 是否启用
     */
    public void setrules(String apiKey,String Mac,String cmd,String name,String ruleType,String ruleId,boolean isActive){
        // Same as the six-argument overload, plus IsActive sent as "1" for true and "0" for false,
        // instead of the "true"/"false" text that createGarden sends.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("Mac", Mac);
                params.put("Cmd",cmd);
                params.put("Name",name);
                params.put("RuleType",ruleType);
                params.put("RuleId",ruleId);
                if (isActive) {
                    params.put("IsActive","1");
                } else {
                    params.put("IsActive","0");
                }
            }
            String url = lwpIPNew + "set/rule";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setrules");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setrules");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "setrules");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "setrules");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /***
     * 新的API 设置花园
     * @param apiKey API_KEY
     * @param GaenId 花园iD
     * @param GaenName 花园名字
     * @param GardenBackground 花园背景
     * @param GardenLocation 花园定位
     * @param Macs 设备macs
     * @param environment 花园环境
     * @param isVacation 是否假日
     */
    public void setGarden(String apiKey,String GaenId,String GaenName,String GardenBackground,
                          String GardenLocation,List<SceneBean.DataBean.DevicesBean> Macs,String environment,boolean isVacation){
        // Sends the garden settings as a hand-built JSON body instead of a form. The key goes in a
        // header, and there is no null gate. A null Macs list throws at size(), and the catch
        // reports that as "Network Anomalies".
        try {
            RequestParams params = new RequestParams();
            String strjson = "[";
            // Places a comma after every MAC except the last. For example, MACs a and b give
            // ["a","b"], a single MAC gives ["a"], and an empty list gives [].
            for (int i = 0; i <Macs.size() ; i++) {
                if (i < Macs.size()-1) {
                    strjson += "\"" + Macs.get(i).getMac() + "\",";
                }else {
                    strjson += "\"" + Macs.get(i).getMac() + "\"";
                }
            }
            strjson += "]";
            // Keys are written without quotes, and GardenId and IsVacationMode are inserted as
            // bare values. With id 7, name N and vacation false, the body reads { Macs:
            // [...],GardenName:"N",GardenId:7,...,IsVacationMode:false }. A non-numeric GardenId
            // would appear unquoted in that text exactly as given.
            String order = "{ Macs: " + strjson + ",GardenName:\"" + GaenName
                    + "\",GardenId:" + GaenId + ",Background:\"" + GardenBackground +
                    "\",Location:\"" + GardenLocation + "\",Environment:\"" +environment+
                    "\",IsVacationMode:"+ isVacation + " }";
            Log.i("order", order);
            String url = lwpIPNew + "set/garden";
            StringEntity strEntity = null;
            strEntity = new StringEntity(order, "UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            // Posts the text as an application/json entity through the stored context. UTF-8 was
            // fixed when the StringEntity was built.
            client.post(context, url, strEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setGarden");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "setGarden");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String data) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "setGarden");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "setGarden");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }


    }
    /**
     * 新的API  进行设备设置的添, 添加遥控信息
     * @param apiKey
     * @param Mac 设备mac
     * @param Action 动作
     * @param Runtime 规则运行时间
     */
    public void remoteset(String apiKey,String Mac,String Action,String Runtime){
        // The four-argument remoteset sends Mac, Action and Runtime as form fields, with the key
        // in a header. Both remoteset overloads report type "remoteset", so a listener cannot tell
        // which one produced a result.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("Mac", Mac);
                params.put("Action",Action);
                params.put("Runtime",Runtime);
            }
            String url = lwpIPNew + "remote/set";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "remoteset");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "remoteset");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "remoteset");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "remoteset");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  进行设备设置的添, 添加遥控信息
     * @param apiKey
     * @param Mac 设备mac
     * @param RuleId 规则ID
     */
    public void remoteset(String apiKey, String Mac, String RuleId){
        // The three-argument remoteset sends a RuleId in place of Action and Runtime, to the same
        // remote/set endpoint with the same header.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("Mac",Mac);
                params.put("RuleId",RuleId);
            }
            String url = lwpIPNew + "remote/set";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "remoteset");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "remoteset");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "remoteset");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "remoteset");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  将设备与花园绑定
     * @param apiKey
     * @param Macs 设备MAC
     * @param GardenName 绑定的花园名字
     */
    public void bindDevice(String apiKey,String[] Macs,String GardenName){
        // Builds a JSON body holding a MAC array and the garden name, with the key in a header.
        // For example, MACs {"a","b"} and name G give { Macs: ["a","b"],GardenName:"G" }. An empty
        // array gives Macs: [], and a null array throws in the loop, which is reported as "Network
        // Anomalies".
        try{
            RequestParams params = new RequestParams();

            String strjson = "[";
            for (int i = 0; i <Macs.length ; i++) {
                if (i < Macs.length - 1) {
                    strjson += "\""+Macs[i]+"\",";
                } else {
                    strjson += "\""+Macs[i]+"\"";
                }
            }
            strjson+="]";
            String order = "{ Macs: "+strjson+",GardenName:\""+GardenName+"\" }";
            Log.i("order",order);
            String url = lwpIPNew + "bind/garden/device";
            StringEntity strEntity = null;
            strEntity = new StringEntity(order, "UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("API_KEY",apiKey);
            client.post(context, url, strEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("garden",data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "BindDevice");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "BindDevice");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String data) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "BindDevice");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "BindDevice");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 新的API  解除设备与花园的绑定
     * @param apiKey
     * @param Mac 设备MAC
     * @param GardenName 绑定的花园名字
     */
    public void unbindDevice(String apiKey,String Mac,String GardenName){
        // Unbinds one MAC at a time, using a form post with API_KEY in the body rather than in a
        // header as bindDevice does. The three fields are sent only when apiKey is non-null.
        try{
            RequestParams params = new RequestParams();
            if (apiKey!= null) {
                params.put("API_KEY",apiKey);
                params.put("Mac",Mac);
                params.put("GardenName",GardenName);
            }
            String url = lwpIPNew + "unbind/garden/device";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("garden",data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UnbindDevice");
                        bundle.putString("message", "Success");
                        bundle.putString("data",data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UnbindDevice");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String data) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "UnbindDevice");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "UnbindDevice");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 更新花园
     * @param apiKey API_KEY
     * @param gardenId 花园Id
     * @param gardenName 花园Name
     * @param uuid 图片url
     */
    public void updateGarden(String apiKey,String gardenId,String gardenName,String uuid){
        // Sends the uuid argument as the "Background" form field, next to the id and name. On
        // success the whole response body goes under "data", with type "UpdateGarden".
        try {
            RequestParams params = new RequestParams();
            String url = lwpIPNew + "update/garden";
            if (apiKey!= null) {
                params.put("API_KEY", apiKey);
                params.put("GardenId", gardenId);
                params.put("GardenName", gardenName);
                params.put("Background", uuid);
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String data) {
                    Log.e("DeleteGarden", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.get("ResultCode").toString().equals("0")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UpdateGarden");
                        bundle.putString("message", "Success");
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "UpdateGarden");
                        bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "UpdateGarden");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "UpdateGarden");
            bundle.putString("message", "Network Anomalies");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * 获取没有绑定的设备
     * @param apiKey API_KEY
     */
    public void getunbounddevices(String apiKey) {
        // Follows the same request and parsing steps as getDeviceAll, including the 5810 strip and
        // the ErrorMessage test. It does not touch the database, and it passes the Data text to
        // the listener under "Data".
        try {
            String url = lwpIPNew + "/get/unbound/devices";
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String order = "{ API_KEY: \"" + apiKey + "\" }";
            params.put("API_KEY", apiKey);
            StringEntity strEntity = new StringEntity(order, "UTF-8");
            client.post(context, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    Log.i("my", "=============WebServerInterface SEND 200=============\n" + data);
                    Log.i("rev", "" + data);
                    try {
                        // Applies the same quote-and-5810 removal as getDeviceAll, so device
                        // values read from both lists match.
                        data = data.replace("\"5810", "\"");
                        org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                        if (jsonObject.get("ErrorMessage").toString().equals("Success")) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "getunbounddevices");
                            bundle.putString("message", "Success");
                            bundle.putString("Data", jsonObject.get("Data").toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "getunbounddevices");
                            bundle.putString("message", jsonObject.get("ErrorMessage").toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "getunbounddevices");
                        bundle.putString("message", "Error!");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.i("my", "=============WebServerInterface SEND 500=============\n" + content);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "getunbounddevices");
                    bundle.putString("message", "Error 500!");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    super.onFailure(error, content);
                }
            });
        } catch (Exception ex) {
            Log.i("错误", ex.toString());
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", "getunbounddevices");
            bundle.putString("message", "Error");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 返回handler引用
     */
    public Handler handler = new Handler() {

        // Runs on the Looper thread that the handler was bound to. A missing "message" becomes an
        // empty string, so the listener can call string methods on it without a null check. If no
        // listener is set, the Bundle is discarded, not kept for later.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle.getString("message") == null) {
                bundle.putString("message", "");
            }

            if (masterHttpCallBackListener != null) {
                masterHttpCallBackListener.callBack(bundle);
            }
        }
    };
    /**
     * Only one listener is held at a time. Replacing it sends every later delivery, including
     * results of requests already in flight, to the new listener.
     */
    public MasterHttpCallBackListener masterHttpCallBackListener;

    /**
     * Set this before starting requests, because results that arrive while the field is null are
     * dropped by the handler.
     */
    public void setOnMasterHttpCallBackListener(
            MasterHttpCallBackListener masterHttpCallBackListener) {
        this.masterHttpCallBackListener = masterHttpCallBackListener;
    }

    /**
     * The receiver of every outcome. The Bundle always holds "type" and a non-null "message", and
     * on success some types add "data", "Data" or "GardenId".
     */
    public interface MasterHttpCallBackListener {
        /**
         * @param bundle
         *            含type与message，成功时可能附带数据
         */
        public void callBack(Bundle bundle);
    }

}
