/*
 * Models one decoded page of one user's posts: the outer object pairs the status code with a list
 * of nested Rest records, each one post with its text, author, counters and image paths. The
 * fields have getters but no setters, so the JSON reader fills them by name, and a missing key
 * leaves 0 or null.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

import java.util.List;

/**
 * Answer of GET getuserpost, read with Gson: reason 0 is success, rest one page of the user's
 * posts; ImagesUrls is a comma list of image paths.
 */
public class JsonGetUserPostById {
    private int reason;
    private List<Rest> rest;

    public int getReason() {
        return reason;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public static class Rest {
        /**
         * The post id comes under Postid here, where JsonGetPost.Rest uses Id; each field has to
         * keep the name of its own answer's key.
         */
        private int Postid;
        private String Title;
        private String Content;
        private String Time;
        private int UserID;
        private String UserName;
        private String UserImageUrl;
        private int IsGoodNumber;
        private int CommentNumber;
        private int PostTypeID;
        private int ReadNumber;
        /**
         * One string holding every image path, not a list.
         */
        private String ImagesUrls;

        public int getPostid() {
            return Postid;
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
    }
}
