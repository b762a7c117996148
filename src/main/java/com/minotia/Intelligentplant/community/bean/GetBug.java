/*
 * Holds one bug report in eight private fields. Only UserName, Conetn and Time have getters; the
 * other five are written through setters alone.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A bug report as the bug list shows it.
 */
public class GetBug {
    private int Id;
    private int UserID;
    private String UserName;
    private String UserImageUrl;
    /**
     * The field and its accessors share the spelling Conetn, so getConetn returns whatever was set
     * through setConetn.
     */
    private String Conetn;
    private String BugType;
    /**
     * ImageUrls is a single String, not a list.
     */
    private String ImageUrls;
    private String Time;

    public void setId(int id) {
        Id = id;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public String getConetn() {
        return Conetn;
    }

    public void setConetn(String conetn) {
        Conetn = conetn;
    }

    public void setBugType(String bugType) {
        BugType = bugType;
    }

    public void setImageUrls(String imageUrls) {
        ImageUrls = imageUrls;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
