/*
 * Activity that downloads one APK and drives a single button through start, pause, resume and
 * install. Every status update for apkUrl passes through updateStatus, which sets the labels and
 * progress bar and moves currentState. The button's click handler reads currentState to decide
 * whether to start, pause or install. The status subscription is made in onResume and disposed in
 * onPause, so the screen tracks the download only while in the foreground, and onCreate requests
 * storage permission and binds the views before the first onResume subscribes.
 */
package com.minotia.Intelligentplant.community.set.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import zlc.season.rxdownload2.a_2;
import zlc.season.rxdownload2.entity.b_2;
import zlc.season.rxdownload2.function.g;

public class UpdateApp extends BaseActivity {


    private Button startButton;
    private LinearLayout downloadLayout;
    private TextView statusText;
    private TextView percentText;
    private TextView sizeText;
    private ProgressBar progressBar;
    private String apkUrl="https://qd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
    private a_2 downloader;
    /**
     * Handle to the status subscription from onResume; onPause disposes it and sets it to null so
     * the next onResume starts a fresh one.
     */
    private Disposable statusDisposable;
    private int currentState=0,downloadingState=1,pausableState=2,installableState=3;//0表示初始状态，1表示正在下载，2表示可开始或继续下载，3表示可安装
    /**
     * Sets the button text, status label and progress, then moves currentState: 9992 and 9991 go
     * to downloadingState, 9995 to installableState, and 9990, 9993, 9996 and 9999 to
     * pausableState. A code not listed updates progress only and leaves currentState as it was.
     */
    private void updateStatus(b_2 status) {
        sizeText.setText(status.b().e());
        percentText.setText(status.b().f());
        progressBar.setMax((int) status.b().a());
        progressBar.setProgress((int) status.b().b());
        logDebug("==================下载状态"+status.b().a);
        switch (status.a()) {
            case 9990:
                startButton.setText("下载");
                statusText.setText("");
                currentState=pausableState;
                break;
            case 9993:
                startButton.setText("继续");
                statusText.setText("已暂停");
                currentState=pausableState;
                break;
            case 9995:
                startButton.setText("安装");
                statusText.setText("下载已完成");
              currentState=installableState;
                break;
            case 9992:
                startButton.setText("暂停");
                statusText.setText("下载中...");
                currentState=downloadingState;
                break;
            case 9991:
                startButton.setText("等待中");
                statusText.setText("等待中...");
                currentState=downloadingState;
                break;
            case 9996:
                startButton.setText("继续");
                statusText.setText("下载失败");
                currentState=pausableState;
                break;
            case 9999:
                startButton.setText("下载");
                statusText.setText("下载已取消");
                currentState=pausableState;
                break;
        }
    }

    private void initViews(){
        // Created here so it exists before onResume subscribes to it, since onCreate runs
        // initViews first.
        downloader = a_2.a(this);
        percentText= (TextView) findViewById(R.id.percent);
        sizeText= (TextView) findViewById(R.id.size);
        statusText= (TextView) findViewById(R.id.status);
        progressBar= (ProgressBar) findViewById(R.id.progress);
        downloadLayout= (LinearLayout) findViewById(R.id.lin_downLoad);
        startButton= (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentState starts at 0, which matches none of these branches, so taps do
                // nothing until a status has set a state; after 9992 a tap pauses, and after 9995
                // it installs.
                if(currentState==pausableState){
                   startDownload();
                }else if(currentState==downloadingState){
                    pauseDownload();
                }else if(currentState==installableState){
                    installApk();
                }
            }
        });
        downloadLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                downloader.a(apkUrl, true).subscribe();
                // Returning false leaves the long-press unconsumed.
                return false;
            }
        });
    }



    /**
     * A refusal of WRITE_EXTERNAL_STORAGE is rethrown so that it lands in the error consumer,
     * which shows its message as a toast.
     */
    private void checkPermission() {
        com.tbruyelle.rxpermissions2.RxPermissions.a(this)
                .b(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Toast.makeText(UpdateApp.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Progress is not reported here but through the status subscription made in onResume, which
     * also changes the button label and state.
     */
    private void startDownload() {
        downloader.e(apkUrl)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        Toast.makeText(UpdateApp.this, "开始下载", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Toast.makeText(UpdateApp.this, "添加任务失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void pauseDownload() {
        downloader.d(apkUrl).subscribe();
    }

    /**
     * The first file downloader reports for apkUrl is opened with the package-archive type; a null
     * array gives a toast instead.
     */
    private void installApk() {
        File[] files = downloader.a(apkUrl);
        if (files != null) {
            Uri uri;

            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName+".provider", files[0]);
            } else {
                // 否则使用Uri.fromFile(File file)方法获取Uri
                uri = Uri.fromFile(files[0]);
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Toast.makeText(this, "File not exists", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);
        checkPermission();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing on each resume pairs with the dispose in onPause, so no status reaches the
        // views while the activity is paused; for code 9996, status.c() is passed to g.a before
        // the display update.
        statusDisposable = downloader.c(apkUrl).subscribe(new Consumer<b_2>() {
            @Override
            public void accept(b_2 status) {
                if (status.a() == 9996) {
                    g.a(status.c());
                }
                updateStatus(status);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers an onPause with no live subscription, and clearing the field keeps
        // a second onPause from disposing the same handle again.
        if (statusDisposable != null) {
            statusDisposable.dispose();
            statusDisposable = null;
        }
    }

}
