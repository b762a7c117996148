package com.minotia.Intelligentplant.community.jsonbean;

/**
 * Body of POST AddComment, sent as JSON by CommunityApi.addComment and addCommentV2. The keys
 * are the field names. CommentID is "0" for a comment on the post, else the parent comment id.
 */
public class JosnAddComment {
    private String Postid;
    private String Username;
    private String UserID;
    private String UserImageUrl;
    private String CommentID;
    private String Content;
    private int TimeStamp;

    public void setPostid(String postid) {
        Postid = postid;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setTimeStamp(int timeStamp) {
        TimeStamp = timeStamp;
    }
}
