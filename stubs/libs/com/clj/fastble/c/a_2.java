package com.clj.fastble.c;

import com.clj.fastble.data.ScanResult;

/**
 * Stand-in for FastBle's (com.clj.fastble) timed scan callback, under the short name its callers
 * use: each device once as it is found, then all of them when the time is up.
 */
public abstract class a_2 {
    public final long timeout;

    public a_2(long timeout) {
        this.timeout = timeout;
    }

    public abstract void a(ScanResult result);

    public abstract void a(ScanResult[] results);
}
