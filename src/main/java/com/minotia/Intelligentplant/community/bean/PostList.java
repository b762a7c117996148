/*
 * Holds one post for the post lists in fourteen String fields, with ids and counts kept as text,
 * plus a list of image URLs and an int view type. Every field has a setter, and PostTypeID,
 * ReadNumber, ImagesUrls and UserEmail have no getter. ImagesUrls keeps the raw string while
 * UriList keeps URLs as a list, and nothing in this class derives one from the other.
 */
package com.minotia.Intelligentplant.community.bean;

import java.util.List;

/**
 * A post as the post lists show it; the numbers are text. ViewType 0 marks the first post of a
 * page, UriList holds its image URLs.
 */
public class PostList {
    private String Id;
    private String Title;
    private String Content;
    private String Time;
    private String UserID;
    private String UserName;
    private String UserImageUrl;
    /**
     * IsLike is a String, not a boolean, so any test on it works on its text.
     */
    private String IsLike;
    /**
     * The counts are Strings, so changing one means parsing first: "12" must become 12 before it
     * can become 13. PsotInfo keeps the same counts as ints.
     */
    private String IsGoodNumber;
    private String CommentNumber;
    private String PostTypeID;
    private String ReadNumber;
    private String ImagesUrls;
    private String UserEmail;
    /**
     * UriList is null until setUriList is called. The getter returns the stored list itself, so
     * changes made through it change this post.
     */
    private List<String> UriList;
    /**
     * ViewType starts at 0 in a new object, the value that marks a page's first post, so every
     * other post needs a different value set on it.
     */
    private int ViewType;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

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

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserImageUrl() {
        return UserImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public String getIsLike() {
        return IsLike;
    }

    public void setIsLike(String isLike) {
        IsLike = isLike;
    }

    public String getIsGoodNumber() {
        return IsGoodNumber;
    }

    public void setIsGoodNumber(String isGoodNumber) {
        IsGoodNumber = isGoodNumber;
    }

    public String getCommentNumber() {
        return CommentNumber;
    }

    public void setCommentNumber(String commentNumber) {
        CommentNumber = commentNumber;
    }

    public void setPostTypeID(String postTypeID) {
        PostTypeID = postTypeID;
    }

    public void setReadNumber(String readNumber) {
        ReadNumber = readNumber;
    }

    public void setImagesUrls(String imagesUrls) {
        ImagesUrls = imagesUrls;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public List<String> getUriList() {
        return UriList;
    }

    public void setUriList(List<String> uriList) {
        UriList = uriList;
    }

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }
}
