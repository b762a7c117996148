package zlc.season.rxdownload2.entity;

import java.util.Locale;

/**
 * Stand-in for RxDownload2's download sizes: a (a()) the total size in bytes, b() the bytes
 * downloaded so far, e() the total formatted, f() the percentage formatted.
 */
public class DownloadStatus {
    public long a;
    private final long downloaded;

    public DownloadStatus(long total, long downloaded) {
        this.a = total;
        this.downloaded = downloaded;
    }

    public long a() {
        return a;
    }

    public long b() {
        return downloaded;
    }

    public String e() {
        return String.format(Locale.US, "%.2f MB", a / 1048576.0);
    }

    public String f() {
        return String.format(Locale.US, "%.2f%%", a > 0 ? downloaded * 100.0 / a : 0);
    }
}
