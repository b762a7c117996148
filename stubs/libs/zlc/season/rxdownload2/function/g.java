package zlc.season.rxdownload2.function;

import android.util.Log;

/** Stand-in for RxDownload2's utilities: a(error) logs a download error. */
public class g {
    public static void a(Throwable error) {
        Log.w("RxDownload", error);
    }
}
