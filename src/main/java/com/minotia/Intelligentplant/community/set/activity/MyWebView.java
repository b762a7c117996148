/*
 * Shows a web page in a WebView, with a progress bar while it loads and downloads handed to other
 * apps. onCreate reads the "title", "imageUrl" and "html" extras, clears the action bar title,
 * wires the download and progress callbacks, applies the WebView settings, and last loads the
 * "html" extra. That extra is passed to loadUrl, so it is treated as a URL, not as markup.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyWebView extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private MyAcitonBar actionBar;



    private String htmlContent="";
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();//本地图片
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String title="";
    private String imageUrl="";

    private float zoomLevel = 0;

    private Boolean loaded = false;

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
        setContentView(R.layout.my_web_view_test2);

        // Requires the launching Intent to carry extras; getExtras() returns null otherwise, and
        // the reads below would throw.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        imageUrl = extras.getString("imageUrl");
        htmlContent = extras.getString("html");




        actionBar = (MyAcitonBar) this.findViewById(R.id.lin_myActionBar) ;
        actionBar.setTitle("");

        final ProgressBar progressBar= (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.web_view);
        // Download links are not fetched here: each URL is handed to whichever app handles
        // ACTION_VIEW for it.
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
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is set GONE; below 100 it is shown again only if it is INVISIBLE,
                // so once GONE it stays hidden on later loads while its progress value still
                // updates.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);

            }
        });


        // Settings are applied before loadUrl so the first page loads with them.
        webView.getSettings().setBuiltInZoomControls(true);//显示放大缩小记住
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码
        webView.loadUrl(htmlContent);

    }






}
