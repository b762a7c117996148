package com.minotia.Intelligentplant.community.bean.SimpleResponse;

/**
 * Answer of GET addisgooduser for the post detail page: reason 0 is success.
 */
public class JosnIsGoodUser2 {
    private int reason;

    public int getReason() {
        return reason;
    }
}
