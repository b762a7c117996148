/*
 * Holds the post of a post detail answer in thirteen private fields, each with a plain getter and
 * setter. Unlike PostList, which keeps the same values as text, the ids and counts here are ints,
 * so they can be changed or compared without parsing.
 */
package com.minotia.Intelligentplant.community.bean.detail;

/**
 * The post of GET GetPostInfo; ImagesUrls is a comma list of image paths.
 */
public class PsotInfo {
    private int Id;
    private String Title;
    private String Content;
    /**
     * ImagesUrls is one string, and splitting it on commas gives the paths: "a.jpg,b.jpg" gives
     * two.
     */
    private String ImagesUrls;
    private String Time;
    private int UserID;
    private String UserName;
    private String UserImageUrl;
    private String UserEmail;
    /**
     * Because the counts are ints, they can be updated in place: setIsGoodNumber(getIsGoodNumber()
     * + 1) turns 4 into 5.
     */
    private int IsGoodNumber;
    private int CommentNumber;
    /**
     * PostTypeID is an int here but a String in PostList.
     */
    private int PostTypeID;
    private int ReadNumber;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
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

    public String getImagesUrls() {
        return ImagesUrls;
    }

    public void setImagesUrls(String imagesUrls) {
        ImagesUrls = imagesUrls;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getUserID() {
        return UserID;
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

    public int getIsGoodNumber() {
        return IsGoodNumber;
    }

    public void setIsGoodNumber(int isGoodNumber) {
        IsGoodNumber = isGoodNumber;
    }

    public int getCommentNumber() {
        return CommentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        CommentNumber = commentNumber;
    }

    public int getPostTypeID() {
        return PostTypeID;
    }

    public void setPostTypeID(int postTypeID) {
        PostTypeID = postTypeID;
    }

    public int getReadNumber() {
        return ReadNumber;
    }

    public void setReadNumber(int readNumber) {
        ReadNumber = readNumber;
    }
}
