package com.minotia.Intelligentplant.community.bean;

/**
 * A push type of GET GetPushType (read with Gson): the shopping page's category.
 */
public class BannerBottomBean {
    private int Id;
    private String Name;
    private String ImageUrl;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
