/*
 * Holds one shopping-page banner in six private fields. ID and LanguageCode can only be written,
 * and the other four have getters. The fields match NewBannerInfo.Rest one for one, so a Rest can
 * be copied here setter by setter.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A top banner of the shopping page. ActionTypeID 1 opens ActionUrl as a web page, 2 as a video.
 */
public class NewBannerBean {
    /**
     * ID is a String here, while BannerBean and PushArticleChildBean keep their Id as an int.
     */
    private String ID;
    private String ActionUrl;
    private String ImageUrl;
    private String Title;
    private int ActionTypeID;
    private String LanguageCode;

    public void setID(String iD) {
        ID = iD;
    }

    public String getActionUrl() {
        return ActionUrl;
    }

    public void setActionUrl(String actionUrl) {
        ActionUrl = actionUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getActionTypeID() {
        return ActionTypeID;
    }

    public void setActionTypeID(int actionTypeID) {
        ActionTypeID = actionTypeID;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }
}
