/*
 * Models one decoded page of posts: the outer object pairs the status code with a list of nested
 * Rest records, one per post, holding its text, author, counters and image paths. The fields have
 * getters only, so the JSON reader sets them from keys that match their names, and a missing key
 * leaves 0 or null.
 */
package com.minotia.Intelligentplant.community.jsonbean;

import java.util.List;

/**
 * Answer of GET getposts, read with Gson: reason 0 is success, rest one page of posts. IsLike
 * is 1 when the asking user likes the post; ImagesUrls is a comma list of image paths.
 */
public class JsonGetPost {
    private int reason;
    private List<Rest> rest;

    public int getReason() {
        return reason;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public static class Rest {
        private int Id;
        private String Title;
        private String Content;
        private String Time;
        private int UserID;
        private String UserName;
        private String UserImageUrl;
        private int IsLike;
        private int IsGoodNumber;
        private int CommentNumber;
        private int PostTypeID;
        private int ReadNumber;
        private String ImagesUrls;
        /**
         * UserEmail exists here but not in JsonGetUserPostById.Rest, which also names its id
         * Postid instead of Id, so the two post shapes cannot share one class.
         */
        private String UserEmail;

        public int getId() {
            return Id;
        }

        public String getTitle() {
            return Title;
        }

        public String getContent() {
            return Content;
        }

        public String getTime() {
            return Time;
        }

        public int getUserID() {
            return UserID;
        }

        public String getUserName() {
            return UserName;
        }

        public String getUserImageUrl() {
            return UserImageUrl;
        }

        public int getIsLike() {
            return IsLike;
        }

        public int getIsGoodNumber() {
            return IsGoodNumber;
        }

        public int getCommentNumber() {
            return CommentNumber;
        }

        public int getPostTypeID() {
            return PostTypeID;
        }

        public int getReadNumber() {
            return ReadNumber;
        }

        public String getImagesUrls() {
            return ImagesUrls;
        }

        public String getUserEmail() {
            return UserEmail;
        }
    }
}
