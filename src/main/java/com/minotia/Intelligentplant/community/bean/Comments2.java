/*
 * Carries one reply in eight private fields. All eight have setters, and all but OncommentID have
 * getters. ConentInfo.TwoComment extends this class without adding fields, so a reply nested under
 * a comment has exactly these fields.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A reply to a comment, as the reply page lists it.
 */
public class Comments2 {
    private int Id;
    /**
     * UserID is an int here, while PostList keeps its UserID as text.
     */
    private int UserID;
    private String Username;
    private String UserImageUrl;
    private String UserEmail;
    private String Time;
    /**
     * OncommentID is the only field here that can be written but is never returned by this class.
     */
    private int OncommentID;
    private String Content;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserImageUrl() {
        return UserImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setOncommentID(int oncommentID) {
        OncommentID = oncommentID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
