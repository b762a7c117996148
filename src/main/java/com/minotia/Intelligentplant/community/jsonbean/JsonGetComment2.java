/*
 * Models one decoded page of replies: the outer object pairs the status code with a list of nested
 * Rest records, each one reply with its author's name, avatar and email. The fields are only read
 * through getters and never set in code, so their names must match the JSON keys exactly.
 */
package com.minotia.Intelligentplant.community.jsonbean;

import java.util.List;

/**
 * Answer of GET getcommentoftwo, read with Gson: reason 0 is success, rest one page of the
 * replies to a comment.
 */
public class JsonGetComment2 {
    private int reason;
    /**
     * Stays null when the answer carries no rest key.
     */
    private List<Rest> rest;

    public int getReason() {
        return reason;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public static class Rest {
        private int Id;
        private int UserID;
        private String Username;
        private String UserImageUrl;
        private String UserEmail;
        private String Time;
        private int OncommentID;
        private String Content;

        public int getId() {
            return Id;
        }

        public int getUserID() {
            return UserID;
        }

        public String getUsername() {
            return Username;
        }

        public String getUserImageUrl() {
            return UserImageUrl;
        }

        public String getUserEmail() {
            return UserEmail;
        }

        public String getTime() {
            return Time;
        }

        public int getOncommentID() {
            return OncommentID;
        }

        public String getContent() {
            return Content;
        }
    }
}
