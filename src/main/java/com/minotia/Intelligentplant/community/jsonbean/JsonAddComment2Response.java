package com.minotia.Intelligentplant.community.jsonbean;

/**
 * Answer of the community server, read with Gson: reason 0 is success.
 */
public class JsonAddComment2Response {
    private int reason;

    public int getReason() {
        return reason;
    }
}
