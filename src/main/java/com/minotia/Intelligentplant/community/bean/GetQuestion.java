/*
 * Holds one question entry in five private fields. Title, Content and Time can be read back, while
 * UserName and MessageID can only be written through their setters.
 */
package com.minotia.Intelligentplant.community.bean;

/**
 * A message of the user as the question list shows it.
 */
public class GetQuestion {
    private String UserName;
    private String Title;
    private String Content;
    private String Time;
    /**
     * MessageID is an int, unlike the text ids of PostList.
     */
    private int MessageID;

    public void setUserName(String userName) {
        UserName = userName;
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

    public void setMessageID(int messageID) {
        MessageID = messageID;
    }
}
