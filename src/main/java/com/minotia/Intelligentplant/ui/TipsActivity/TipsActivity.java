/*
 * Lists pushed articles of one type and opens a chosen one in MyWebView2. onCreate builds the
 * views and a MyMasterHttp client in initViews, then loadPushInfo reads the "type" extra and
 * requests all push info. The request callback parses the JSON reply into PushArticleInfo, keeps
 * only entries whose type matches, and refreshes ArticleAdapter, which binds each entry's cover
 * image and title from the shared articles list. The screen title comes from the "name" extra.
 */
package com.minotia.Intelligentplant.ui.TipsActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.PushArticleInfo;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.activity.MyWebView2;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;

public class TipsActivity extends BaseActivity {
    /**
     * Article type to keep, read from the "type" extra; it stays 0 when the extra is absent, so
     * only type-0 entries are shown.
     */
    int type=0;
    private ProgressBar progressBar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private MyAcitonBar actionBar;
    private MyMasterHttp masterHttp;
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions thumbnailOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Prefix for each article's html path; imageBaseUrl below is the prefix for cover image paths.
     */
    private String htmlBaseUrl="http://203.0.113.25:8081/";
    private  ArticleAdapter adapter;
    private String imageBaseUrl="http://203.0.113.25/";
    /**
     * Backs the adapter; filled only by the GatePushInfo callback, which clears it first so each
     * reply replaces rather than adds to the list.
     */
    List<PushArticleInfo.Rest> articles = new ArrayList<PushArticleInfo.Rest>();
    /**
     * Looks the ImageView up by id on holder both for the request and in the completion callback,
     * which sets the bitmap; the other callbacks do nothing.
     */
    private void loadImage(String url, final int viewId, DisplayImageOptions options, final ItemViewHolder holder) {
        imageLoader.displayImage(url, holder.getImageView(viewId), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.getImageView(viewId).setImageBitmap(loadedImage);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }
    private  void  loadPushInfo(){
        // type must be set before the reply arrives, since the callback filters against it; the
        // request itself carries no type.
        type=getIntent().getIntExtra("type",0);
        masterHttp.getPushInfo();
   }
    private void initViews() {
        progressBar=(ProgressBar)findViewById(R.id.pb_loading);

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        adapter = new ArticleAdapter();
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Both callbacks only call springView.onFinishFreshAndLoad(). Neither one requests data.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                springView.onFinishFreshAndLoad();
            }
            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));

        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getIntent().getStringExtra("name"));

        masterHttp=new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                // Any message other than Success is shown as a toast and the progress bar stays
                // visible; a Success reply of another type only hides the bar.
                if(bundle.getString("message").equals("Success")){
                    progressBar.setVisibility(View.GONE);
                    if(bundle.getString("type").equals("GatePushInfo")) {
                        String data = bundle.getString("data");
                        PushArticleInfo info = new Gson().fromJson(data,
                                new TypeToken<PushArticleInfo>() {
                                }.getType());
                        articles.clear();
                        // With entries of types 0, 1, 0 and type 0, articles gets the first and
                        // third entries, in their original order.
                        for(int i=0;i<info.getRest().size();i++){
                            if(info.getRest().get(i).getType()==type){
                                articles.add(info.getRest().get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        Log.e("================",articles.size()+"type"+type);
                    }
                }else {
                    Log.e("================",""+bundle.getString("message"));
                    Toast.makeText(TipsActivity.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_activity);
        initViews();
        loadPushInfo();
    }
    class ArticleAdapter extends RecyclerView.Adapter {
        /**
         * Every row, whatever its view type, inflates tips_activity_item.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int type) {
            return ItemViewHolder.createViewHolder(TipsActivity.this, parent, R.layout.tips_activity_item);
        }
        /**
         * position is final because the click listener reads articles at that index when tapped,
         * not when bound; both URLs are built by joining a base prefix to the entry's path.
         */
        public void bindHolder(ItemViewHolder holder, final int position) {
            //加载内容图片
            String imageUrl = imageBaseUrl + articles.get(position).getCoverImage();
            loadImage(imageUrl, R.id.iv_image, imageOptions, holder);
            //加载标题
            holder.setText(R.id.tv_title, articles.get(position).getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TipsActivity.this, MyWebView2.class);
                    intent.putExtra("title",articles.get(position).getTitle());
                    intent.putExtra("imageUrl",imageBaseUrl + articles.get(position).getCoverImage());
                    // The html extra is htmlBaseUrl plus getHtmlUrl(), logged through
                    // BaseActivity.logDebug before the viewer starts.
                    final String html=htmlBaseUrl + articles.get(position).getHtmlUrl();
                    BaseActivity.logDebug("html"+html);
                    intent.putExtra("html",html);
                    startActivity(intent);
                }
            });
        }
        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns holders made by createHolder.
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
