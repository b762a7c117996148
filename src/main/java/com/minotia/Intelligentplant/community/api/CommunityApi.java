/*
 * Wraps the app's community HTTP endpoints as static fire-and-forget calls. Each request method
 * builds a GET URL from its arguments, or a JSON or multipart body, and hands it to a new
 * AsyncHttpClient with an anonymous AsyncHttpResponseHandler. On success the handler turns the
 * response text into a bean, mostly with Gson, and posts it on the default EventBus. Callers
 * therefore get results by subscribing to that bean's class, not through a return value, and a
 * failure shows a short Toast on the passed Context. The only shared state is the two static
 * address fields: getBug, getMessages, getUserCommPost and getArticleOfUser use serverUrl, and the
 * rest use baseUrl.
 */
package com.minotia.Intelligentplant.community.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.bean.BannerBottomInfo;
import com.minotia.Intelligentplant.community.bean.NewBannerInfo;
import com.minotia.Intelligentplant.community.bean.PushArticleInfo;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.JosnIsGoodUser2;
import com.minotia.Intelligentplant.community.util.LocaleUtil;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.jsonbean.JosnAddComment;
import com.minotia.Intelligentplant.community.jsonbean.JosnGetBug;
import com.minotia.Intelligentplant.community.jsonbean.JosnGetUserCommPost;
import com.minotia.Intelligentplant.community.jsonbean.JosnIsGoodUser;
import com.minotia.Intelligentplant.community.jsonbean.JsonAddComment2Response;
import com.minotia.Intelligentplant.community.jsonbean.JsonAddPost;
import com.minotia.Intelligentplant.community.jsonbean.JsonAddPostResponse;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetArticleOfUser;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetComment2;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetPost;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetPostInfo;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetQuestion;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonAddCommentResponse;
import com.minotia.Intelligentplant.synchttp.AsyncHttpClient;
import com.minotia.Intelligentplant.synchttp.AsyncHttpResponseHandler;
import com.minotia.Intelligentplant.synchttp.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;

/**
 * 描述：请求接口
 */

public class CommunityApi {

    /**
     * 服务器
     */
    public static String serverUrl = "http://203.0.113.10";

    /**
     * 服务器地址
     */
    public static String baseUrl = "http://203.0.113.20:8081/";

    /**
     * Encodes the whole bitmap as PNG into an in-memory buffer and wraps the bytes in a new stream
     * for the multipart upload in uploadImage. PNG is lossless, so Android ignores the quality
     * argument for this format. The returned ByteArrayInputStream holds no system resource, so it
     * needs no close.
     */
    public static InputStream bitmapToStream(Bitmap bitmap, int quality){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,quality,bos);
        // toByteArray copies the buffer, so the stream reads its own copy of the encoded bytes.
        InputStream is = new ByteArrayInputStream(bos.toByteArray());
        return is;
    }


    /*
    获取push拉的动态信息
     */
    public static void getPushType(final Context context) {
        // This try covers only building the URL and starting the request; the callbacks below run
        // as separate methods with their own handling.
        try {
            // For a language code such as en, the query becomes GetPushType?languageCode=en,
            // appended directly after baseUrl, whose value ends with a slash.
            String url = baseUrl + "GetPushType?languageCode=" + LocaleUtil.getLanguageCode();
            // A new client is created on every call; nothing in this class pools or reuses clients
            // between requests.
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // The Toast uses the caller's Context captured by the handler, while the
                    // request itself runs with the MyApplication context.
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("getBannerBottom", content);
                    // No Gson step here: the raw response text is passed to setJson and that bean
                    // is posted, so any parsing happens in BannerBottomInfo or its subscribers.
                    BannerBottomInfo bannerBottomInfo = new BannerBottomInfo();
                    bannerBottomInfo.setJson(content);
                    EventBus.getDefault().post(bannerBottomInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Setup errors land here; failures that the client reports go to onFailure instead.
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    获取Banner信息
     */
    public static void getBanner(final Context context, int type) {
        try {
            // type is sent as the number query value, e.g. type 2 gives
            // GetBanner?number=2&languageCode=en after baseUrl.
            String url = baseUrl + "GetBanner?number=" + type + "&languageCode=" + LocaleUtil.getLanguageCode();
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("BannerInfo", content);
                    // Parsing is wrapped, so malformed JSON is printed and no NewBannerInfo event
                    // is posted; getPushOfAll handles parse errors the same way.
                    try {
                        Gson mGson = new Gson();
                        // Gson fills NewBannerInfo by matching JSON keys to its field names; keys
                        // with no matching field are skipped.
                        NewBannerInfo newBannerInfo = mGson.fromJson(content, new TypeToken<NewBannerInfo>() {
                        }.getType());
                        EventBus.getDefault().post(newBannerInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one page of bug entries from serverUrl and posts the parsed JosnGetBug; page 1 and
     * number 20 give /getbug?page=1&number=20.
     */
    public static void getBug(final Context context, int page, int number) {
        try {
            String url = serverUrl + "/getbug?" +
                    "page=" + page +
                    "&number=" + number;
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("Bug列表", content);
                    Gson mGson = new Gson();
                    // There is no try around this parse, so a Gson exception in this callback is
                    // not caught in this method and nothing is posted.
                    JosnGetBug josnGetBug = mGson.fromJson(content, new TypeToken<JosnGetBug>() {
                    }.getType());
                    EventBus.getDefault().post(josnGetBug);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取文章的列表
     */
    public static void getPosts(final Context context, int page, int number, int userid) {
        try {
            // Example: page 0, number 10 and userid 7 give
            // /getposts?page=0&number=10&userID=7&languageCode=en after baseUrl; the key here is
            // userID, while other endpoints use lowercase userid.
            String url =  baseUrl + "/getposts?" +
                    "page=" + page +
                    "&number=" + number +
                    "&userID=" + userid+
                    "&languageCode=" + LocaleUtil.getLanguageCode();
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("帖子列表", content);
                    Gson mGson = new Gson();
                    // Posted as JsonGetPost, the type that subscribers listen for to receive the
                    // post list.
                    JsonGetPost jsonSelectedQuestion = mGson.fromJson(content, new TypeToken<JsonGetPost>() {
                    }.getType());
                    EventBus.getDefault().post(jsonSelectedQuestion);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    上传图片
     */
    public static void uploadImage(final Context context, Bitmap bitmap, String name) {
        try {
            // Params start empty; when bitmap is null no Picture part is added, and the POST is
            // still sent without a file.
            RequestParams params = new RequestParams();
            if (null != bitmap){
                // The PNG stream is sent under form key Picture with the file name .png.
                params.put("Picture", bitmapToStream(bitmap,100), ".png");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            String url = baseUrl + "/uploadimage";
            // This post overload takes no Context, unlike the JSON posts further down.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    // Unlike the GET handlers, these overrides do not call the super
                    // implementations.
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson mGson = new Gson();
                    // Posted as the nested CommunityApi.UploadResult type, so subscribers listen
                    // for that class.
                    UploadResult uploadResult = mGson.fromJson(content, new TypeToken<UploadResult>() {
                    }.getType());
                    EventBus.getDefault().post(uploadResult);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Response bean for uploadImage, filled by Gson from the keys imageUrl and message and read
     * through the two getters. It has no setters, so only deserialization sets its fields. It is
     * an inner, non-static class, so creating one with new needs an enclosing CommunityApi
     * instance.
     */
    public class UploadResult {
        /**
         * Holds the imageUrl key of the upload response and stays null when the response has no
         * such key.
         */
        private String imageUrl;
        private String message;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getMessage() {
            return message;
        }
    }


    /*
    获取回答的信息

     */
    public static void getMessages(final Context context, String userID,int page, int number) {
        try {
            // userID is a String placed unchanged before page and number, e.g.
            // /getmessages?userID=42&page=1&number=10 against serverUrl.
            String url = serverUrl + "/getmessages?" +
                    "userID=" + userID +
                    "&page=" + page +
                    "&number=" + number;
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("Bug列表", content);
                    Gson mGson = new Gson();
                    // The parsed list is delivered to subscribers as JsonGetQuestion events.
                    JsonGetQuestion josnGetBug = mGson.fromJson(content, new TypeToken<JsonGetQuestion>() {
                    }.getType());
                    EventBus.getDefault().post(josnGetBug);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 赞一下
     */
    public static void addGoodUser(final Context context, String userID, String postID) {
        try {
            // Both ids are Strings sent as userid and postid on a GET; addGoodUserSimple calls the
            // same endpoint with the same query.
            String url = baseUrl + "/addisgooduser?" +
                    "userid=" + userID +
                    "&postid=" + postID;
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("点赞", content);
                    Gson mGson = new Gson();
                    // Posts the jsonbean JosnIsGoodUser, while addGoodUserSimple posts
                    // SimpleResponse.JosnIsGoodUser2, so the method a caller picks decides which
                    // subscribers react.
                    JosnIsGoodUser josnIsGoodUser = mGson.fromJson(content, new TypeToken<JosnIsGoodUser>() {
                    }.getType());
                    EventBus.getDefault().post(josnIsGoodUser);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /*
     获取二级评论
     */
    public static void getCommentOfTwo(final Context context, String postID, String commentID, int page, int number) {
        try {
            // Example: postID p1, commentID c9, page 1 and number 5 give
            // /getcommentoftwo?postid=p1&commentid=c9&page=1&number=5 after baseUrl.
            String url = baseUrl + "/getcommentoftwo?" +
                    "postid=" + postID +
                    "&commentid=" + commentID +
                    "&page=" + page +
                    "&number=" + number;
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("获取二级评论", content);
                    Gson mGson = new Gson();
                    // The reply list is delivered as JsonGetComment2 events.
                    JsonGetComment2 josnGetComment2 = mGson.fromJson(content, new TypeToken<JsonGetComment2>() {
                    }.getType());
                    EventBus.getDefault().post(josnGetComment2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /*
    添加评论
     */
    public static void addComment(final Context context, String postID, String userName, String UserID, String userImageUrl, String commentID, String content, final int timeStamp) {
        try {
            // The arguments are copied into a JosnAddComment bean field by field, so Gson
            // serializes them under the bean's own key names.
            JosnAddComment josnAddComment = new JosnAddComment();
            josnAddComment.setPostid(postID);
            josnAddComment.setUsername(userName);
            josnAddComment.setUserID(UserID);
            josnAddComment.setUserImageUrl(userImageUrl);
            josnAddComment.setCommentID(commentID);
            josnAddComment.setContent(content);
            // timeStamp is an int supplied by the caller; this method does not compute or check
            // it.
            josnAddComment.setTimeStamp(timeStamp);

            Gson gson = new Gson();
            // By default Gson leaves out null fields, so a null commentID or image URL is omitted
            // from the body rather than sent as null.
            String json = gson.toJson(josnAddComment);
            Log.e("myjson", json);
            // The UTF-8 charset keeps non-ASCII comment text intact; this constructor can throw
            // UnsupportedEncodingException, which the outer catch handles.
            StringEntity entity = new StringEntity(json, "UTF-8");
            String url = baseUrl + "/AddComment";
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            // The body is sent with content type application/json to the AddComment endpoint.
            mAsyncHttpClient.post(MyApplication.getContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson mGson = new Gson();
                    // The response is parsed into the set.JsonBean JsonAddCommentResponse;
                    // addCommentV2 sends the same body but posts a different type.
                    JsonAddCommentResponse response = mGson.fromJson(content, new TypeToken<JsonAddCommentResponse>() {
                    }.getType());
                    EventBus.getDefault().post(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 创建文章
     */
    public static void addPost(final Context context, String Title, String Content, String ImageUrl, String UserID, String AtUserID, String UserImageUrl, String PostTypeID, int TimeStamp) {
        try {
            // The fields map one to one from the arguments. The language code is taken from
            // LocaleUtil, not from the caller.
            JsonAddPost josnAddPost = new JsonAddPost();
            josnAddPost.setTitle(Title);
            josnAddPost.setContent(Content);
            josnAddPost.setImageUrl(ImageUrl);
            josnAddPost.setUserID(UserID);
            josnAddPost.setAtUserID(AtUserID);
            josnAddPost.setUserImageUrl(UserImageUrl);
            josnAddPost.setPostTypeID(PostTypeID);
            josnAddPost.setTimeStamp(TimeStamp);
            josnAddPost.setLanguageCod(LocaleUtil.getLanguageCode());

            Gson gson = new Gson();
            String json = gson.toJson(josnAddPost);
            Log.e("myjson", json);
            // As in addComment, the UTF-8 entity can throw during setup, and the outer catch turns
            // that into a Toast.
            StringEntity entity = new StringEntity(json, "UTF-8");
            String url = baseUrl + "/addpost";
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.post(MyApplication.getContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson mGson = new Gson();
                    // Posted as JsonAddPostResponse first; the raw body is logged only after
                    // subscribers have been notified.
                    JsonAddPostResponse josnAddPostResponse = mGson.fromJson(content, new TypeToken<JsonAddPostResponse>() {
                    }.getType());
                    EventBus.getDefault().post(josnAddPostResponse);
                    Log.e("发帖", content);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    获取Push的所有文章
     */
    public static void getPushOfAll(Context context) {
        // context is not declared final but is only read, so the handler can capture it as an
        // effectively final variable.
        try {
            // There is no slash before getpushofall, as with GetPushType and GetBanner; baseUrl's
            // own trailing slash separates the path.
            String url = baseUrl + "getpushofall?languageCode=" + LocaleUtil.getLanguageCode();
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("pushArticleInfo", content);
                    // Parse failures are printed and swallowed, so no PushArticleInfo is posted
                    // for malformed content.
                    try {
                        Gson mGson = new Gson();
                        PushArticleInfo pushArticleInfo = mGson.fromJson(content, new TypeToken<PushArticleInfo>() {
                        }.getType());
                        EventBus.getDefault().post(pushArticleInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }


    /*
     获取用户的分享文章
     */
    public static void getUserCommPost(final Context context, String userid, int page, int number) {
        try {
            // Targets serverUrl, e.g. userid 12, page 2 and number 10 give
            // /getusercommpost?userid=12&page=2&number=10.
            String url = serverUrl + "/getusercommpost?userid=" + userid +
                    "&page=" + page +
                    "&number=" + number;

            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("文章分享列表", content);
                    Gson mGson = new Gson();
                    // The shared-article list reaches subscribers as JosnGetUserCommPost events.
                    JosnGetUserCommPost josnGetUserCommPost = mGson.fromJson(content, new TypeToken<JosnGetUserCommPost>() {
                    }.getType());
                    EventBus.getDefault().post(josnGetUserCommPost);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /*
    点赞
     */
    public static void addGoodUserSimple(final Context context, String userID, String postID) {
        try {
            // For the same arguments, this builds the same URL as addGoodUser; only the posted
            // event type differs.
            String url = baseUrl + "/addisgooduser?" +
                    "userid=" + userID +
                    "&postid=" + postID;

            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Gson mGson = new Gson();
                    // Parsed as SimpleResponse.JosnIsGoodUser2, a nested type, and posted for that
                    // type's own subscribers.
                    JosnIsGoodUser2 josnIsGoodUser2 = mGson.fromJson(content, new TypeToken<JosnIsGoodUser2>() {
                    }.getType());
                    EventBus.getDefault().post(josnIsGoodUser2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

        /**
         * Builds and sends the same JSON body to the same AddComment endpoint as addComment, and
         * differs only in posting the reply as JsonAddComment2Response; callers choose between the
         * two by which event type their screen subscribes to.
         */
        public static void addCommentV2(final Context context, String postID, String userName, String UserID, String userImageUrl, String commentID, String content, final int timeStamp) {
        try {
                JosnAddComment josnAddComment = new JosnAddComment();
                josnAddComment.setPostid(postID);
                josnAddComment.setUsername(userName);
                josnAddComment.setUserID(UserID);
                josnAddComment.setUserImageUrl(userImageUrl);
                josnAddComment.setCommentID(commentID);
                josnAddComment.setContent(content);
                josnAddComment.setTimeStamp(timeStamp);

                Gson gson = new Gson();
                String json = gson.toJson(josnAddComment);
                Log.e("myjson", json);
                StringEntity entity = new StringEntity(json, "UTF-8");
                String url = baseUrl + "/AddComment";
                AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
                mAsyncHttpClient.post(MyApplication.getContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Gson mGson = new Gson();
                        // This parse is not wrapped in its own try, so malformed content posts
                        // nothing.
                        JsonAddComment2Response josnAddCommentResponse = mGson.fromJson(content, new TypeToken<JsonAddComment2Response>() {
                        }.getType());
                        EventBus.getDefault().post(josnAddCommentResponse);
                    }
                });
            } catch(Exception e){
                e.printStackTrace();
                Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
            }
        }

    public static void getArticleOfUser(final Context context, String userid,int page, int number) {
        try {
            // Example: userid 3, page 1 and number 10 give
            // getaiticleofuser?userid=3&page=1&number=10 against serverUrl, with the path spelled
            // as written here.
            String url = serverUrl + "/getaiticleofuser?userid="+userid+"&page=" + page + "&number=" + number;

            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Gson mGson = new Gson();
                    // This callback has no log line; the parsed JsonGetArticleOfUser is posted
                    // directly.
                    JsonGetArticleOfUser jsonGetArticleOfUser = mGson.fromJson(content, new TypeToken<JsonGetArticleOfUser>(){}.getType());
                    EventBus.getDefault().post(jsonGetArticleOfUser);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 请求GetPostInfo
     */
    public static void getPostInfo(final Context context,String postid,int page, int number) {
        try {
            // Example: postid 88, page 1 and number 20 give
            // /GetPostInfo?postid=88&page=1&number=20 after baseUrl.
            String url = baseUrl + "/GetPostInfo?postid=" + postid +
                    "&page=" + page +
                    "&number=" + number;
            AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.get(MyApplication.getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(context, "Connection Timeout", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.e("GetPostInfo帖子详情", content);
                    Gson mGson = new Gson();
                    // The details are delivered as JsonGetPostInfo events; as in most handlers
                    // here, a parse error is not caught inside this callback.
                    JsonGetPostInfo jsonGetPostInfo = mGson.fromJson(content, new TypeToken<JsonGetPostInfo>() {
                    }.getType());
                    EventBus.getDefault().post(jsonGetPostInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Network anomalies", Toast.LENGTH_SHORT).show();
        }

    }



}
