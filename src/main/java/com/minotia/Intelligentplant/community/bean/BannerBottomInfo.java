package com.minotia.Intelligentplant.community.bean;

/**
 * Carries the raw answer of GET GetPushType (a JSON array of push types) to its subscriber.
 */
public class BannerBottomInfo {
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
