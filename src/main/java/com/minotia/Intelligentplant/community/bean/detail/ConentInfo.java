/*
 * Holds one comment in seven plain fields plus the list of its replies. Each reply is a
 * TwoComment, which adds nothing to Comments2, so a reply carries the same eight fields as one on
 * the reply page, including OncommentID, which has a setter but no getter.
 */
package com.minotia.Intelligentplant.community.bean.detail;

import com.minotia.Intelligentplant.community.bean.Comments2;

import java.util.List;

/**
 * A comment of GET GetPostInfo with its replies (TwoComment).
 */
public class ConentInfo {
    /**
     * Id is an int, matching Comments2.getId.
     */
    private int Id;
    private int UserID;
    private String Username;
    private String UserImageUrl;
    private String UserEmail;
    private String Time;
    private String Content;
    /**
     * TwoComment stays null until it is set, and getTwoComment returns the stored list itself, so
     * a comment without replies may give null rather than an empty list.
     */
    private List<TwoComment> TwoComment;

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

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public List<TwoComment> getTwoComment() {
        return TwoComment;
    }

    public void setTwoComment(List<TwoComment> twoComment) {
        TwoComment = twoComment;
    }

    /** A reply under the comment: the same fields as a reply on the reply page. */
    public static class TwoComment extends Comments2 {
    }
}
