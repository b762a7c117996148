/*
 * Shows a download-progress dialog and starts downloading one APK as soon as it is constructed,
 * launching the system installer when status code 9995 arrives. The constructor calls
 * initDownloader, which sets up downloader on the app's external files directory and subscribes to
 * status updates for apkUrl. It then calls showDialog, which builds the dialog, binds the progress
 * views, requests storage permission and starts the download. Each status goes to updateStatus
 * until downloadFinished is set. The negative button pauses the download, and the positive
 * button's callback is empty.
 */
package com.minotia.Intelligentplant.community.set.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.functions.Consumer;

import java.io.File;

import zlc.season.rxdownload2.a_2;
import zlc.season.rxdownload2.entity.b_2;
import zlc.season.rxdownload2.function.g;

public class AppUpdater {
    Context context;
    private TextView percentText,statusText;
    private TextView sizeText;
    private ProgressBar progressBar;
    private String apkUrl="https://qd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
    private a_2 downloader;
/**
 * Set only after the 9995 branch of updateStatus has run installApk; once true, every later status
 * is dropped, so the install intent is launched at most once per instance and the dialog stops
 * updating.
 */
private boolean downloadFinished=false;
private String downloadDir="";
    public AppUpdater(final Context context) {
        this.context = context;
        initDownloader();
        showDialog();

    }
    private void initDownloader(){
        // Files go under the app-specific external directory, and that path is handed to
        // downloader.
        downloadDir=context.getExternalFilesDir(null).getAbsolutePath();
        downloader = a_2.a(context).b(downloadDir)
                .a(3)
                .b(3)
                .c(5);
        downloader.c(apkUrl).subscribe(new Consumer<b_2>() {
            @Override
            public void accept(b_2 status) {
                if (status.a() == 9996) {
                    g.a(status.c());
                }
                if(!downloadFinished){
                    updateStatus(status);
                }
            }
        });
    }

    /**
     * Requires percentText, statusText, sizeText and progressBar, which showDialog binds, so it
     * must not run before showDialog has built the dialog.
     */
    private void updateStatus(b_2 status) {
        sizeText.setText(status.b().e());
        percentText.setText(status.b().f());
        progressBar.setMax((int) status.b().a());
        progressBar.setProgress((int) status.b().b());
        // Maps the status code to the label under the progress bar; a code not listed keeps the
        // previous label, and only 9995 has a side effect, calling installApk.
        switch (status.a()) {
            case 9990:
                statusText.setText("");
                break;
            case 9993:
                statusText.setText("已暂停");
                break;
            case 9995:
                statusText.setText("下载已完成");
                installApk();
                downloadFinished=true;
                break;
            case 9992:
                statusText.setText("下载中...");
                break;
            case 9991:
                statusText.setText("等待中...");
                break;
            case 9996:
                statusText.setText("下载失败");
                break;
            case 9999:
                statusText.setText("下载已取消");
                break;
        }
    }

    /**
     * The dialog is built and shown before checkPermission and startDownload are called, so the
     * progress views exist by the time the download is queued.
     */
    private void showDialog(){
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("UpdateVersion")
                .customView(R.layout.update_dialog, true)
                .negativeText(R.string.isCanncel)
                .positiveText("Background")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                     pauseDownload();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .build();

        // getCustomView returns the inflated update_dialog layout; these ids must exist in it, or
        // findViewById returns null and the later setText calls throw.
        percentText= (TextView) dialog.getCustomView().findViewById(R.id.tv_percent);
        statusText= (TextView) dialog.getCustomView().findViewById(R.id.tv_statue);
        progressBar= (ProgressBar) dialog.getCustomView().findViewById(R.id.pb_progress);
        sizeText= (TextView) dialog.getCustomView().findViewById(R.id.tv_size);
        dialog.show();
        checkPermission();
       startDownload();
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE; a refusal is turned into a thrown RuntimeException so that,
     * like any other error in the stream, it lands in the second consumer and its message is shown
     * as a toast.
     */
    private void checkPermission() {
        com.tbruyelle.rxpermissions2.RxPermissions.a(context)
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
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Queues apkUrl with downloader; the first consumer toasts on an emitted item and the second
     * toasts if adding the task fails, while progress arrives through the subscription made in
     * initDownloader.
     */
    private void startDownload() {
        downloader.e(apkUrl)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Toast.makeText(context, "添加任务失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void pauseDownload() {
        downloader.d(apkUrl).subscribe();
    }

    /**
     * Opens the file downloader reports for apkUrl with the package-archive MIME type; only the
     * first array element is used, and a null array produces a toast instead.
     */
    private void installApk() {
        File[] files = downloader.a(apkUrl);
        if (files != null) {
            Uri uri;

            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName+".provider", files[0]);
            } else {
                // 否则使用Uri.fromFile(File file)方法获取Uri
                uri = Uri.fromFile(files[0]);
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The read-grant flag lets the installer open the content URI, and NEW_TASK is needed
            // because context need not be an Activity.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Toast.makeText(context, "File not exists", Toast.LENGTH_SHORT).show();
        }
    }

}
