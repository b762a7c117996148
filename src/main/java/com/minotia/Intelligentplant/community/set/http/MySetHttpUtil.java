/*
 * Wraps the app's account, device and post server calls. Each public static network method builds
 * either form parameters or a Gson-serialized JSON body, sends it through a new AsyncHttpClient
 * and returns at once, so no result comes back as a return value. Most success handlers parse the
 * body with Gson into a response bean and post it on the default EventBus, so a screen must be
 * subscribed for that bean type before the reply arrives. The code-request methods only log the
 * reply. Failed requests show a short Toast through the caller's Context, and the bitmap helpers
 * shrink gallery images and turn bitmaps into PNG streams for the photo uploads.
 */
package com.minotia.Intelligentplant.community.set.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.JsonDetailEventCount;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.set.JsonBean.JosnChangeNickName;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonChangeEmail;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonEventCount;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonFindMyPassword;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonGetUserPostById;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonRegisterBean;
import com.minotia.Intelligentplant.community.set.JsonBean.UpLoadPhoto;
import com.minotia.Intelligentplant.community.set.bean.RegisterSuccess;
import com.minotia.Intelligentplant.synchttp.AsyncHttpClient;
import com.minotia.Intelligentplant.synchttp.AsyncHttpResponseHandler;
import com.minotia.Intelligentplant.synchttp.RequestParams;
import com.minotia.Intelligentplant.ui.sc910.bean.DeleteDevice;
import com.minotia.Intelligentplant.ui.sc910.bean.FixUpdateDeviceName;
import com.minotia.Intelligentplant.ui.sc910.bean.FixUploadDeviceImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;

public class MySetHttpUtil {

    /**
     * Base address for the three GET queries at the end of the class; it is public, static and
     * mutable, so reassigning it redirects every later call to those methods.
     */
    public static String ip = "http://203.0.113.10";

    /**
     * Encodes the whole bitmap into memory and wraps the bytes in a stream for multipart upload.
     * PNG is lossless, so Android ignores the quality argument here and callers passing 100 get
     * the same bytes as any other value.
     */
    public static InputStream Bitmap2InputStream(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

    /**
     * Shares the account update endpoint with changeNickName and reg; the server is told what to
     * change only by which field is sent, here "email".
     */
    public static void changeEmail(final Context cont, String email, String Api_key) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-a.example/api/Account/Update";

            // With a null email neither the email nor the key is added, yet the post below still
            // goes out with an empty parameter set.
            if (email != null) {
                params.put("email", email);

                params.put("API_KEY", Api_key);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            // The handler is the only way the caller hears back: a failure shows a Toast, and a
            // success is parsed and broadcast rather than returned.
            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("修改Email", response);
                    Gson gson=new Gson();
                    // Subscribers registered on the default EventBus for JsonChangeEmail receive
                    // this parsed object; a body that is not valid JSON makes Gson throw here
                    // instead.
                    JsonChangeEmail changeEmail = gson.fromJson(response, new TypeToken<JsonChangeEmail>() {}.getType());
                    EventBus.getDefault().post(changeEmail);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same request shape as changeEmail but sends the "nickname" field, and the reply is broadcast
     * as JosnChangeNickName so the two results reach different subscribers.
     */
    public static void changeNickName(final Context cont, String nickName, String Api_key) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-a.example/api/Account/Update";

            // Key and nickname are added together only when the nickname is present, so a null
            // nickname sends a post with no fields.
            if (nickName != null) {
                params.put("nickname", nickName);
                params.put("API_KEY", Api_key);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("修改昵称",response);
                    Gson gson=new Gson();
                    JosnChangeNickName name = gson.fromJson(response, new TypeToken<JosnChangeNickName>() {}.getType());
                    EventBus.getDefault().post(name);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Asks the server to send a verification code to the given address; the reply is only logged,
     * so callers get no EventBus event and learn of trouble only through the failure Toast.
     */
    public static void getVerificationCode(final Context cont, String email) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-b.example/api/Account/GetVerificationCode";

            if (email != null) {
                params.put("email", email);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("======验证码", response + "");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Submits the new password together with the emailed verification code; the parsed
     * JsonFindMyPassword reply is what tells subscribers whether the reset was accepted.
     */
    public static void findMyPassword(final Context cont, String email, String password, String verification_code) {
        try {
            RequestParams params = new RequestParams();

            String url = "https://service-b.example/api/Account/ResetPassword";

            // Password and code are attached only alongside a non-null email, so a null email
            // sends an empty form even if the other two values are set.
            if (email != null) {
                params.put("email", email);
                params.put("Password", password);
                params.put("VerificationCode", verification_code);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("======验证码", response + "");

                    Gson gson = new Gson();
                    JsonFindMyPassword findMyPassword = gson.fromJson(response, new TypeToken<JsonFindMyPassword>() {}.getType());
                    EventBus.getDefault().post(findMyPassword);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Re-encodes the bitmap as JPEG at falling quality until it is at most 100 KB, then decodes
     * those bytes back into a new Bitmap. The size test uses integer division, so a 103,000-byte
     * result counts as 100 KB and stops the loop, while 104,448 bytes or more keeps it going.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The first pass inside the loop encodes at 100 again, matching the initial encode, before
        // quality steps down to 90, 80 and so on.
        while (baos.toByteArray().length/1024 > 100) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Quality drops by 10 after each encode, so the value used in a pass is always the one
            // set by the previous pass.
            options -= 10;
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        // The returned bitmap is decoded from the last JPEG bytes, so it carries that pass's
        // compression artefacts.
        return bitmap;
    }

    /**
     * Sends the registration as a JSON body rather than form fields; the parsed RegisterSuccess
     * reply is broadcast on EventBus for the registration screen.
     */
    public static void doRegister(final Context cont, String email, String password, String verificationCode) {
        try {
            String url = "https://service-a.example/api/Account/Register";

            JsonRegisterBean jsonRegisterBean = new JsonRegisterBean();
            jsonRegisterBean.setEmail(email);
            jsonRegisterBean.setPassword(password);
            jsonRegisterBean.setVerificationCode(verificationCode);

            // Gson uses the bean's field names as JSON keys and leaves out null fields by default,
            // so a null verification code is dropped from the body instead of being sent as null.
            Gson gson = new Gson();
            String json = gson.toJson(jsonRegisterBean);
            // The entity is built from the JSON text in UTF-8 and paired with the
            // "application/json" content type in the post call below.
            StringEntity entity = new StringEntity(json, "UTF-8");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // This overload takes the application Context rather than the caller's, while the
            // Toasts in the handler still use the caller's Context.
            asyncHttpClient.post(MyApplication.getContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int arg0, String response) {
                    // The unescaped text is used only for the log; the parse below reads the raw
                    // response.
                    Log.e("注册：", response.replace("\\\\","///").replace("\\","").replace("///","/"));

                    Gson gson = new Gson();
                    // Unlike doLogin, the body is parsed as received, without removing backslashes
                    // first.
                    RegisterSuccess registerSuccess = gson.fromJson(response, new TypeToken<RegisterSuccess>() {}.getType());

                    EventBus.getDefault().post(registerSuccess);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts email and password as JSON, then cleans the reply before parsing and broadcasts the
     * resulting login bean to subscribers.
     */
    public static void doLogin(final Context cont, String email, String password) {
        try {
            String url = "https://service-a.example/api/Account/Login";

            // The simple name here resolves to the private nested request class at the bottom of
            // this file, which carries only email and password.
            JsonLoginBean jsonLoginBean = new JsonLoginBean();
            jsonLoginBean.setEmail(email);
            jsonLoginBean.setPassword(password);

            Gson gson = new Gson();
            String json = gson.toJson(jsonLoginBean);
            StringEntity entity = new StringEntity(json, "UTF-8");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(MyApplication.getContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int arg0, String response) {
                    Log.e("登录", response.replace("\\\\","///").replace("\\","").replace("///","/"));
                    // Turns each doubled backslash into "///", drops every remaining single
                    // backslash, then turns "///" into "/". For example, the text {\"a\":\"b\"}
                    // becomes {"a":"b"}, which lets Gson read a body whose quotes arrive
                    // backslash-escaped.
                    String s = response.replace("\\\\","///").replace("\\","").replace("///","/");
                    Gson gson = new Gson();
                    // The reply type is written with its full package name because the simple name
                    // JsonLoginBean in this class means the nested request bean, not the response
                    // bean.
                    com.minotia.Intelligentplant.community.set.JsonBean.JsonLoginBean jsonLoginBean = gson.fromJson(s, new TypeToken<com.minotia.Intelligentplant.community.set.JsonBean.JsonLoginBean>() {}.getType());
                    EventBus.getDefault().post(jsonLoginBean);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renames a device by posting its MAC with the new zone name; it shares the device update
     * endpoint with updateDeviceImage, which sends a photo instead.
     */
    public static void updateDeviceName(final Context cont, String deviceMAC, String zoneName, String API_KEY) {
        try {
            String url = "http://service-b.example/api/Device/Update";
            RequestParams params = new RequestParams();
            // All three fields depend only on the MAC being non-null; a null zone name is still
            // put alongside a valid MAC.
            if (deviceMAC != null) {
                params.put("DeviceMAC", deviceMAC);
                params.put("ZoneName", zoneName);
                params.put("API_KEY", API_KEY);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {

                    Gson gsonImageName=new Gson();
                    // The parsed FixUpdateDeviceName object is what device screens subscribe to
                    // for the rename result.
                    FixUpdateDeviceName fixUploadDeviceImage = gsonImageName.fromJson(response, new TypeToken<FixUpdateDeviceName>() {}.getType());

                    EventBus.getDefault().post(fixUploadDeviceImage);

                    Log.e("===修改设备昵称", "" + response);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uploads a new device photo as a multipart PNG under "ZonePhoto" to the same endpoint used
     * for renaming.
     */
    public static void updateDeviceImage(final Context cont, String deviceMAC, Bitmap bmp, String API_KEY) {
        try {
            String url = "http://service-b.example/api/Device/Update";
            RequestParams params = new RequestParams();
            // Here the guard is the bitmap, not the MAC, so a null bitmap sends an empty form and
            // a null MAC with a bitmap still uploads.
            if (bmp != null) {
                params.put("DeviceMAC", deviceMAC);

                InputStream isBm = Bitmap2InputStream(bmp, 100);
                // ".png" is passed as the file name of the stream part; the bytes come from
                // Bitmap2InputStream, so they really are PNG.
                params.put("ZonePhoto", isBm, ".png");

                params.put("API_KEY", API_KEY);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {


                   Gson gsonImageHead=new Gson();
                    FixUploadDeviceImage fixUploadDeviceImage = gsonImageHead.fromJson(response, new TypeToken<FixUploadDeviceImage>() {}.getType());

                    EventBus.getDefault().post(fixUploadDeviceImage);
                    Log.e("===上传设备图片", "" + response);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Request body for doLogin; Gson serializes the two private fields directly, so the JSON keys
     * are exactly "email" and "password".
     */
    private static class JsonLoginBean{
        private String email;
        private String password;
        public JsonLoginBean(){}
        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
    /**
     * Request body for toUpdateUserInfo; Gson writes the fields under their declared names, so the
     * keys are "email", "Password", "NewPassword" and "API_KEY" with that exact capitalisation.
     */
    private static class JsonUpdateUserInfoBean{
        private String email;
        private String Password;
        private String NewPassword;
        private String API_KEY;

        public String getAPI_KEY() {
            return API_KEY;
        }

        public String getEmail() {
            return email;
        }

        public String getNewPassword() {
            return NewPassword;
        }

        public String getPassword() {
            return Password;
        }

        public void setAPI_KEY(String API_KEY) {
            this.API_KEY = API_KEY;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setNewPassword(String newPassword) {
            NewPassword = newPassword;
        }

        public void setPassword(String password) {
            Password = password;
        }
    }
    private static class JsonImageBean{
        private String email;
        private String image;
        private String API_KEY;

        public String getAPI_KEY() {
            return API_KEY;
        }

        public String getEmail() {
            return email;
        }

        public String getImage() {
            return image;
        }

        public void setAPI_KEY(String API_KEY) {
            this.API_KEY = API_KEY;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }


    /**
     * Reply bean for the password change, public so EventBus subscribers outside this class can
     * declare a parameter of type MySetHttpUtil.JsonUpdateUserInfo. Gson fills the fields from the
     * keys "ErrorMessage" and "ResultCode"; if ResultCode is missing from the reply it stays 0.
     */
    public static class JsonUpdateUserInfo {
        private String ErrorMessage;
        private int ResultCode;

        public String getErrorMessage() {
            return ErrorMessage;
        }

        public int getResultCode() {
            return ResultCode;
        }

        public void setErrorMessage(String errorMessage) {
            ErrorMessage = errorMessage;
        }

        public void setResultCode(int resultCode) {
            ResultCode = resultCode;
        }
    }

    /**
     * Changes the password by sending the current and new passwords with the key as JSON, and
     * broadcasts the parsed JsonUpdateUserInfo reply.
     */
    public static void toUpdateUserInfo(final Context cont, String email, String password, String newPassword, String API_KEY) {
        try {
            String url = "https://service-a.example/api/Account/ChangePassword";

            JsonUpdateUserInfoBean jsonUpdateUserInfoBean = new JsonUpdateUserInfoBean();
            jsonUpdateUserInfoBean.setEmail(email);
            jsonUpdateUserInfoBean.setPassword(password);
            jsonUpdateUserInfoBean.setNewPassword(newPassword);
            jsonUpdateUserInfoBean.setAPI_KEY(API_KEY);
            Gson gson = new Gson();
            // Null arguments are omitted from the JSON rather than written as null, because Gson
            // skips nulls by default.
            String json = gson.toJson(jsonUpdateUserInfoBean);
            StringEntity entity = new StringEntity(json, "UTF-8");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(MyApplication.getContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int arg0, String response) {

                    Gson gson = new Gson();
                    // The event is posted before the log line, so subscribers may already be
                    // reacting by the time the response is logged.
                    JsonUpdateUserInfo jsonUpdateUserInfo = gson.fromJson(response, new TypeToken<JsonUpdateUserInfo>() {}.getType());
                    EventBus.getDefault().post(jsonUpdateUserInfo);
                    Log.e("======", "" + response);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads a profile picture as a multipart PNG under "image" to the account update endpoint,
     * broadcasting the parsed UpLoadPhoto reply.
     */
    public static void  reg(final Context cont, String email, Bitmap bmp, String Api_key) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-a.example/api/Account/Update";

            // Email and key travel only with the image, so a null bitmap sends an empty form to
            // the update endpoint.
            if (bmp != null) {
                InputStream isBm = Bitmap2InputStream(bmp, 100);
                params.put("image", isBm, ".png");
                params.put("email", email);
                params.put("API_KEY", Api_key);


            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("上传头像",response);
                    Gson gson=new Gson();
                    // Subscribers for UpLoadPhoto get the server's answer to the avatar upload
                    // here.
                    UpLoadPhoto photo = gson.fromJson(response, new TypeToken<UpLoadPhoto>() {}.getType());
                    EventBus.getDefault().post(photo);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取相册bitmap
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        // Opens the image twice: a first pass reads only the dimensions, and a second pass decodes
        // pixels at a reduced sample size chosen from them.
        InputStream input = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled in, and the stream is used up, which is why it is closed and reopened later.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // A -1 dimension means the bounds decode could not read the image, so the caller gets null
        // instead of a bitmap.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;

        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f

        int be = 1;//be=1表示不缩放

        // Landscape or square images are scaled by width against 480. For example, 1920 by 1080
        // gives be = (int)(1920 / 480) = 4, while a 400 by 400 image matches neither branch and
        // keeps be = 1.
        if (originalWidth >= originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放

            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放

            // Portrait images are scaled by height against 800, truncating toward zero: 1080 by
            // 1920 gives (int)(1920 / 800) = 2, not 2.4.
            be = (int) (originalHeight / hh);
        }

        if (be <= 0)
            be = 1;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // A fresh stream is needed because the bounds pass consumed and closed the first one.
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        // After the downsampling, the JPEG quality loop in compressImage further limits the
        // encoded size.
        return compressImage(bitmap);//再进行质量压缩
    }

    /**
     * Sends the same verification-code request as getVerificationCode and likewise only logs the
     * reply, so no EventBus event is raised.
     */
    public static void getChangeEmialCode(final Context cont, String email) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-b.example/api/Account/GetVerificationCode";

            if (email != null) {
                params.put("email", email);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("======验证码", response + "");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes a device by MAC and broadcasts the parsed DeleteDevice reply; a null MAC sends the
     * post with neither the MAC nor the key.
     */
    public static void deletDevice(final Context cont, String deviceMAC, String Api_key) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-b.example/api/Device/Delete";

            if (deviceMAC != null) {
                params.put("DeviceMAC", deviceMAC);
                params.put("API_KEY", Api_key);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Gson gsonDeleteDevice=new Gson();
                    // Device list screens learn of the deletion result only through this EventBus
                    // post.
                    DeleteDevice deleteDevice = gsonDeleteDevice.fromJson(response, new TypeToken<DeleteDevice>() {}.getType());
                    EventBus.getDefault().post(deleteDevice);
                    Log.e("删除设备", "" + response);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks for a password reset code for the address; the reply is logged but not parsed or
     * broadcast.
     */
    public static void findPassword(final Context cont, String email) {
        try {
            RequestParams params = new RequestParams();

            String url = "http://service-a.example/api/Account/GetResetPasswordCode";

            if (email != null) {
                params.put("email", email);
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("======验证码", response + "");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the same reset-code request as findPassword, with the same log-only handling of the
     * reply.
     */
    public  static  void getResetPasswordCode(final Context cont,String email){
        try {
            RequestParams params = new RequestParams();


            String url="http://service-a.example/api/Account/GetResetPasswordCode";

            if (email!=null){
                params.put("email",email);
            }
            AsyncHttpClient asyncHttpClient=new AsyncHttpClient();

            asyncHttpClient.post(url, params,new AsyncHttpResponseHandler(){
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, final String response) {
                    Log.e("======验证码",response+"");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /*获取用户事件数*/
    public static void getUserEventCount(final Context cont, String userId) {
        try {

            // The user id is joined into the query string as given, for example ip +
            // "/getdonumber?userid=42".
            String url = ip + "/getdonumber?" + "userid=" + userId;

            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Gson gson=new Gson();
                    // Parsed as JsonEventCount; getUserDetailEventCount queries the same path but
                    // parses into a different type, so subscribers choose which form they receive
                    // by which method was called.
                    JsonEventCount jsonEventCount = gson.fromJson(response, new TypeToken<JsonEventCount>() {}.getType());
                    EventBus.getDefault().post(jsonEventCount);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /*获取用户详细事件数*/
    public static void getUserDetailEventCount(final Context cont, String userId) {
        try {

            // Same query as getUserEventCount; only the parsed reply type differs.
            String url = ip + "/getdonumber?" + "userid=" + userId;

            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Gson gson=new Gson();
                    // Broadcast as JsonDetailEventCount, which reaches a different set of
                    // subscribers than the JsonEventCount from the sibling method.
                    JsonDetailEventCount eventCount = gson.fromJson(response, new TypeToken<JsonDetailEventCount>() {}.getType());
                    EventBus.getDefault().post(eventCount);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }


    /*获取用户帖子*/
    public static void getUserPost(final Context cont, String userId,int page,int number) {
        try {

            // Page and page size are appended in order, so userId "42", page 2 and number 10 give
            // ip + "/getuserpost?userid=42&page=2&number=10".
            String url = ip + "/getuserpost?" + "userid=" + userId + "&" +"page=" +page + "&" +"number=" +number;

            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(cont, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Log.e("Count",response);
                    Gson gson=new Gson();
                    // The parsed page of posts reaches subscribers for JsonGetUserPostById, so
                    // each call for another page produces its own separate event.
                    JsonGetUserPostById postById = gson.fromJson(response, new TypeToken<JsonGetUserPostById>() {}.getType());
                    EventBus.getDefault().post(postById);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(cont, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }
}
