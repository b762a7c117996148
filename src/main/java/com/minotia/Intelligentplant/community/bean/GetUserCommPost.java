/*
 * Holds five fields, each with a plain getter and setter. Postid is the only number among them,
 * and it is an int.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A comment of the user with the post it belongs to.
 */
public class GetUserCommPost {
    private String Title;
    private String Content;
    private String UserImageUrl;
    private String Time;
    /**
     * Postid is an int, whereas PostList.getId returns a post id as a String, so matching the two
     * needs a conversion.
     */
    private int Postid;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUserImageUrl() {
        return UserImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getPostid() {
        return Postid;
    }

    public void setPostid(int postid) {
        Postid = postid;
    }
}
