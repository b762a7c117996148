/*
 * Holds an err string and an int reason through plain accessors; reason reads 0 and err null until
 * set.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class JsonAddCommentResponse {

    private String err;


    private int reason;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
