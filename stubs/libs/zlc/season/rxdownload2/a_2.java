package zlc.season.rxdownload2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.entity.b_2;

/**
 * Stand-in for RxDownload2's RxDownload: downloads a URL over HTTP into the save path (file name =
 * last path segment; a ".download" file until it is complete) and reports b_2 events on the main
 * thread. a(ctx) gives a downloader, b(dir) the save path, a(n)/b(n)/c(n) threads per download
 * (one connection is used), retries and parallel downloads; c(url) the event stream, e(url)
 * starts, d(url) pauses, a(url, deleteFile) deletes, a(url) gives the downloaded file.
 */
public class a_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Download state lives only in memory and in which files exist on disk, while the library
     * keeps download records in a database.
     */
    private final Map<String, BehaviorSubject<b_2>> events = new HashMap<>();
    private final Map<String, Boolean> stopped = new ConcurrentHashMap<>();
    private String saveDir;
    private int retries = 3, parallel = 5;
    private ExecutorService executor;

    private a_2(Context context) {
        saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public a_2 b(String dir) {
        saveDir = dir;
        return this;
    }

    public a_2 a(int threads) {
        return this;
    }

    public a_2 b(int retryCount) {
        retries = retryCount;
        return this;
    }

    public a_2 c(int downloads) {
        parallel = downloads;
        return this;
    }

    public Observable<b_2> c(final String url) {
        // as with the library, which binds its service first, events start on a later main-loop turn
        return Observable.create(emitter -> main.post(() -> emitter.setDisposable(subject(url).subscribe(emitter::onNext))));
    }

    public Observable<Object> e(final String url) {
        return Observable.fromCallable(() -> {
            if (file(url).exists()) {
                post(url, 9995, file(url).length(), file(url).length(), null);
                return url;
            }
            synchronized (this) {
                if (executor == null) executor = Executors.newFixedThreadPool(parallel);
            }
            stopped.put(url, false);
            post(url, 9991, 0, 0, null);
            executor.execute(() -> download(url));
            return url;
        });
    }

    public Observable<Object> d(final String url) {
        return Observable.fromCallable(() -> {
            stopped.put(url, true);
            return url;
        });
    }

    public Observable<Object> a(final String url, final boolean deleteFile) {
        return Observable.fromCallable(() -> {
            stopped.put(url, true);
            if (deleteFile) {
                file(url).delete();
                part(url).delete();
            }
            post(url, 9999, 0, 0, null);
            return url;
        });
    }

    public File[] a(String url) {
        return file(url).exists() ? new File[]{file(url)} : null;
    }

    private void download(String url) {
        long total = 0, done = 0;
        for (int attempt = 0; ; attempt++) {
            if (Boolean.TRUE.equals(stopped.get(url))) {
                post(url, 9993, total, done, null);
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
                total = connection.getContentLengthLong();
                done = 0;
                post(url, 9992, total, 0, null);
                // Each attempt, and each start after a pause, writes the part file again from byte
                // zero with no Range request, while the library resumes from the bytes already
                // saved.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part(url))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (Boolean.TRUE.equals(stopped.get(url))) {
                            post(url, 9993, total, done, null);
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        post(url, 9992, total, done, null);
                    }
                }
                if (!part(url).renameTo(file(url))) throw new IOException("cannot write " + file(url));
                post(url, 9995, done, done, null);
                return;
            } catch (IOException e) {
                if (attempt >= retries) {
                    post(url, 9996, total, done, e);
                    return;
                }
            }
        }
    }

    private void post(final String url, int flag, long total, long done, Throwable error) {
        final b_2 event = new b_2(flag, new DownloadStatus(total, done), error);
        main.post(() -> subject(url).onNext(event));
    }

    private synchronized BehaviorSubject<b_2> subject(String url) {
        BehaviorSubject<b_2> subject = events.get(url);
        if (subject == null) {
            long size = file(url).length();
            subject = BehaviorSubject.createDefault(new b_2(file(url).exists() ? 9995 : 9990, new DownloadStatus(size, size), null));
            events.put(url, subject);
        }
        return subject;
    }

    private File file(String url) {
        return new File(saveDir, Uri.parse(url).getLastPathSegment());
    }

    private File part(String url) {
        return new File(saveDir, Uri.parse(url).getLastPathSegment() + ".download");
    }
}
