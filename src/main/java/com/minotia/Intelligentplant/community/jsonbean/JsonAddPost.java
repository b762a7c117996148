package com.minotia.Intelligentplant.community.jsonbean;

/**
 * Body of POST addpost, sent as JSON by CommunityApi.addPost. The keys are the field names.
 * ImageUrl is the comma list of uploaded image references.
 */
public class JsonAddPost {
    private String Title;
    private String Content;
    private String ImageUrl;
    private String UserID;
    private String AtUserID;
    private String UserImageUrl;
    private String PostTypeID;
    private int TimeStamp;
    private String LanguageCode;

    public void setTitle(String title) {
        Title = title;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setAtUserID(String atUserID) {
        AtUserID = atUserID;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public void setPostTypeID(String postTypeID) {
        PostTypeID = postTypeID;
    }

    public void setTimeStamp(int timeStamp) {
        TimeStamp = timeStamp;
    }

    public void setLanguageCod(String languageCode) {
        LanguageCode = languageCode;
    }
}
