package zlc.season.rxdownload2.entity;

/**
 * Stand-in for RxDownload2's download event: a() the flag (9990 normal, 9991 waiting, 9992 started,
 * 9993 paused, 9995 completed, 9996 failed, 9999 deleted), b() the sizes, c() the error of a failure.
 */
public class b_2 {
    private final int flag;
    private final DownloadStatus status;
    private final Throwable error;

    public b_2(int flag, DownloadStatus status, Throwable error) {
        this.flag = flag;
        this.status = status;
        this.error = error;
    }

    public int a() {
        return flag;
    }

    public DownloadStatus b() {
        return status;
    }

    public Throwable c() {
        return error;
    }
}
