package com.minotia.Intelligentplant.ui.sc910.bean;

/**
 * Written for the missing seed entry of assets/seed.json: its name and the name of its drawable.
 */
public class SeedBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
