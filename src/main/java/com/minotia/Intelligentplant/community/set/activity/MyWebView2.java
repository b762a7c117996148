/*
 * Shows an article screen made of a title, a header image that stretches when pulled down, and a
 * web page, all taken from Intent extras. onCreate reads the extras before initView, because
 * initView starts loading the header image from imageUrl. initView sizes the image to the screen
 * width at 16:9 and installs a ScrollView touch listener that enlarges the image while the user
 * drags down from the top; restoreImageSize animates it back on release. The WebView then loads
 * the "html" extra as a URL, with a progress bar tied to page start and finish.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class MyWebView2 extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private MyAcitonBar actionBar;
    private ProgressBar progressBar;

    private ScrollView scrollView;
    private ImageView imageView;

    private TextView titleText;

    private DisplayMetrics displayMetrics;


    private String htmlContent="";
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();//本地图片
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String title="";
    private String imageUrl="";
    /**
     * Finger Y where the current stretch began; the stretch amount is measured from it.
     */
    private float  dragStartY= 0;
    /**
     * True while a stretch is active; it makes later moves skip the top-of-scroll check, and it is
     * cleared on up or cancel.
     */
    private Boolean pulling=false;

  //下载图片
    private void loadImage(String url, DisplayImageOptions imageOptions, final ImageView imageView) {
        imageLoader.displayImage(url,
                imageView,
                imageOptions,
               new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                    }
                },
               new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                    }
                });
    }


    private void initView() {
        // Screen metrics supply the resting image width, the screen width, used here and in
        // restoreImageSize.
        displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);



        scrollView=(ScrollView)findViewById(R.id.scollview) ;




        imageView = (ImageView) findViewById(R.id.iv_imageView);
        loadImage(imageUrl,imageOptions,imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        // Example: on a 1080-pixel-wide screen the resting size is 1080 by 607, because 1080*9/16
        // is 607 in integer math.
        layoutParams.height = displayMetrics.widthPixels*9/16;
        imageView.setLayoutParams(layoutParams);



        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility", "NewApi"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                switch(event.getAction()){

                    case MotionEvent.ACTION_MOVE:

                        // With no stretch active, a move does nothing unless the ScrollView is at
                        // its top; there the start point is set to this move, so the increment is
                        // 0 and the stretch begins.
                        if(!pulling) {

                            if (scrollView.getScrollY()!=0) break;

                            dragStartY = event.getY();
                        }

                        // Only 60% of the finger travel is applied. Example: starting at Y 200
                        // with the finger at 300 gives (100*0.6)=60, so a 1080-wide screen shows
                        // the image at 1140 by 641.
                        int incrementY = (int) ((event.getY()-dragStartY)*0.6);//下拉滑动距离
                        if (incrementY >=0) {
                            pulling = true;
                            layoutParams.width =displayMetrics.widthPixels + incrementY;
                            layoutParams.height =(displayMetrics.widthPixels +incrementY)*9/16;
                            imageView.setLayoutParams(layoutParams);
                        }
                        else break;

                        // Consuming the move keeps the ScrollView from scrolling while the image
                        // stretches; a drag above the start point gives a negative increment and
                        // falls through to return false.
                        return true;


                    // On release or cancel the pull state is cleared and the image animates back
                    // to its resting size.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pulling = false;
                        restoreImageSize();
                        break;
                }

                // Returning false leaves down events, releases and non-stretch moves to the
                // ScrollView's own handling.
                return false;
            }
        });
    }


    @SuppressLint("NewApi")
    public void restoreImageSize() {
        final int FRAG_IMG_ANIM_TIME = 200;
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        final float startWidth = imageView.getLayoutParams().width;
        final float startHeight = imageView.getLayoutParams().height;
        final float endWidth =displayMetrics.widthPixels;
        // Computed in integer math before widening to float, so 1080 gives 607, not 607.5.
        final float endHeight =displayMetrics.widthPixels*9/16;

        ValueAnimator anim = ObjectAnimator.ofFloat(0f, 1f).setDuration(
                FRAG_IMG_ANIM_TIME);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float rate = (Float) valueAnimator.getAnimatedValue();
                layoutParams.width = (int) (startWidth - rate * (startWidth - endWidth));
                layoutParams.height = (int) (startHeight - rate
                        * (startHeight - endHeight));
                imageView.setLayoutParams(layoutParams);
            }
        });
        anim.start();

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_web_view_test3);

        // Requires the Intent to carry extras, because getExtras() is used without a null check.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        imageUrl = extras.getString("imageUrl");
        htmlContent = extras.getString("html");


        actionBar = (MyAcitonBar) this.findViewById(R.id.lin_myActionBar) ;
        actionBar.setTitle(this.getResources().getString(R.string.Tips));

        titleText = (TextView )this.findViewById(R.id.tv_titleText) ;
        titleText.setText(title);


        initView();


        webView = (WebView) findViewById(R.id.web_view);
        progressBar= (ProgressBar)findViewById(R.id.pb_loading);
        // Download links are handed to whichever app handles ACTION_VIEW for the URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The bar is hidden on page finish only if VISIBLE, and shown on page start only if
        // INVISIBLE, so once it is GONE later pages do not show it again.
        webView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {//页面加载完成
                super.onPageFinished(view, url);
                if(progressBar!=null) {

                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    }
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载
                super.onPageStarted(view, url, favicon);
                if(progressBar!=null) {

                    if (progressBar.getVisibility() == View.INVISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                }

            }
        });



        webView.getSettings().setBuiltInZoomControls(true);//显示放大缩小记住
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码
        webView.loadUrl(htmlContent);

    }

}
