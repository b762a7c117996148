/*
 * Holds one banner article in nine private fields, each written through its own setter, and has no
 * getters of its own. Its fields match PushArticleChildBean and PushArticleInfo.Rest one for one.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A banner article shown on the forum page.
 */
public class BannerBean {
    private int Id;
    private String Title;
    private String ImageUrls;
    private String Introduction;
    private String CoverImage;
    private String Time;
    private int Type;
    private String TypeName;
    private String HtmlUrl;

    public void setId(int id) {
        Id = id;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setImageUrls(String imageUrls) {
        ImageUrls = imageUrls;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public void setTime(String time) {
        Time = time;
    }

    /**
     * Type is a plain int with no range check, so any value passed is stored as given.
     */
    public void setType(int type) {
        Type = type;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public void setHtmlUrl(String htmlUrl) {
        HtmlUrl = htmlUrl;
    }
}
