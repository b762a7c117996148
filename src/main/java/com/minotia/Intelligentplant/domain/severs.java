/*
 * Keeps process-wide static state for the app alongside helper methods. The helpers scale and
 * PNG-encode bitmaps, parse a JSON registration list into MAC and ID pairs, check DeviceID against
 * that list, download bytes over HTTP and save a bitmap in the app's files folder. The static
 * fields are plain mutable values shared by every caller in the process. appverify reads DeviceID,
 * so DeviceID must be set before a check.
 */
package com.minotia.Intelligentplant.domain;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class severs {
    public static String netaddress = "http://portal.example";
    public static String netaddress2 = "http://service.example";

    /**
     * appverify compares this with each registered AppDeviceID, so it must hold this app's ID
     * before a check.
     */
    public static String DeviceID = ""; //手机登录id

    public static int nid = 0;              //记录通知id

    /**
     * Like the other statics, these flags hold one shared value per process, and callers must set
     * and clear them themselves.
     */
    public static boolean bluelock = false; //蓝牙通信是否锁定
    public static boolean gpslock = false; //gps通信是否锁定
    public static boolean pause = false;   //重定位是否执行

    public static boolean isnew = true; //判断是否是蓝牙还是WIFI模式
    public static BluetoothDevice bd = null; //蓝牙连接

    /**
     * 描述：缩放比例操作
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImage(Bitmap bm, double newWidth, double newHeight) {

        // 获得图片的宽高
        float width = bm.getWidth();
        float height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
        return newbm;
    }

    //把bitmap转换成流输出
    public static InputStream Bitmap2InputStream(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the output; the whole encoded
        // image is held in memory and handed back as a byte-array stream.
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

    //App验证接口
    public static boolean appverify(String data,String mac){
        boolean st = false;

        // A null list (parse failure) or an empty list means nothing matched, so the result is
        // false.
        List<String[]> gwmacs = getRegisterApp(data);
        if (gwmacs == null || gwmacs.size()<=0 )
            return st;

        // Only str[1], the AppDeviceID, is compared, and the first match stops the loop. Example:
        // one mode-1 entry whose AppDeviceID equals DeviceID gives true, while the same entry with
        // mode 2 is dropped by getRegisterApp and gives false.
        for(int i=0;i<gwmacs.size();i++)
        {
            String[] str = (gwmacs.get(i));
            if (str[1].equals(severs.DeviceID))
            {
                st = true;
                break;
            }
        }

        return st;
    }

    // 获得已注册App的蓝牙MAC号和AppDeviceID
    public static List<String[]> getRegisterApp(String data) {
        List<String[]> gatewayMac = null;
        try {
            gatewayMac = new ArrayList<>();

            // data must be a JSON array of objects. Bad JSON, a non-object element or a missing
            // key throws, and the catch turns the whole result into null, dropping pairs already
            // collected; an empty array gives an empty list.
            JSONArray myJsonArray = new JSONArray(data);
            int i = 0;
            while (i < myJsonArray.length()) {
                JSONObject myJsonObject = (JSONObject) myJsonArray.get(i);
                String[] str = new String[2];

                // The mode is compared as text, so both the number 1 and the string "1" pass.
                // BleMac and AppDeviceID are read only for these entries, so other entries need
                // just RegisterDeviceMode.
                if(myJsonObject.get("RegisterDeviceMode").toString().equals("1")) {
                    str[0] = myJsonObject.get("BleMac").toString();
                    str[1] = myJsonObject.get("AppDeviceID").toString();
                    gatewayMac.add(str);
                }
                i++;
            }

        } catch (Exception localException) {
            gatewayMac = null;
        }

        return gatewayMac;
    }

    //获得Gateway的蓝牙MAC号和GatewaySN号
    public static List<String[]> getRegisterGateway(String data) {
        List<String[]> gatewayMac = null;
        try {
            gatewayMac = new ArrayList<>();

            JSONArray myJsonArray = new JSONArray(data);
            int i = 0;
            while (i < myJsonArray.length()) {
                JSONObject myJsonObject = (JSONObject) myJsonArray.get(i);
                String[] str = new String[2];

                // This is the same parse as getRegisterApp, but it keeps mode "2" entries as
                // [BleMac, GatewaySN]; an error anywhere still yields null.
                if(myJsonObject.get("RegisterDeviceMode").toString().equals("2")) {
                    str[0] = myJsonObject.get("BleMac").toString();
                    str[1] = myJsonObject.get("GatewaySN").toString();
                    gatewayMac.add(str);
                }
                i++;
            }

        } catch (Exception localException) {
            gatewayMac = null;
        }

        return gatewayMac;
    }

    /*
      * 下载远程网络图片
      */
    public static byte[] getimage(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Five-second limit on establishing the connection.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream is = null;
        try {
            // Only status 200 returns the body; any other status returns null, and an IOException
            // from connecting or reading goes to the caller.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                return read(is);
            }
            return null;
        } finally {
            // Runs for both outcomes: it closes the stream if it was opened and always drops the
            // connection.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            conn.disconnect();
        }
    }

    //流的读取
    private static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        // Copies in 1 KB chunks until read returns -1, so the whole body ends up in memory; the
        // stream is closed here too.
        byte[] buffer = new byte[1024 * 1];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        is.close();
        return outstream.toByteArray();
    }

    //把网络下载的图片转换成存到本地，并返回本地地址
    public static String saveMyBitmap(Bitmap mbitmap,String Name,Context mContext){
        FileOutputStream fOut = null;
        // The file is Name plus .png directly in the app's private files folder; FileOutputStream
        // replaces an existing file of that name.
        File mFile = new File(mContext.getFilesDir().getAbsolutePath() + "/" + Name + ".png");
        try {
            fOut = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("cw",e.toString());
        }
        Log.i("fout", "" + mbitmap);
        // Written as PNG at quality 100, which PNG ignores because it is lossless.
        mbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is rebuilt the same way as mFile and returned even when flush or close failed,
        // since those errors are only printed.
        return mContext.getFilesDir().getAbsolutePath() + "/" + Name + ".png";
    }
}
