/*
 * Holds one pushed article in nine private fields. Title, CoverImage, Type and HtmlUrl have
 * getters; the other five can only be set. The fields match PushArticleInfo.Rest one for one, so a
 * Rest can be carried over setter by setter.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A pushed article of the shopping page; Type is the id of its push type.
 */
public class PushArticleChildBean {
    private int Id;
    private String Title;
    private String ImageUrls;
    private String Introduction;
    private String CoverImage;
    private String Time;
    /**
     * Type can be compared with BannerBottomBean.getId to group articles under their push type.
     */
    private int Type;
    private String TypeName;
    private String HtmlUrl;

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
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

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getHtmlUrl() {
        return HtmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        HtmlUrl = htmlUrl;
    }
}
