package com.minotia.Intelligentplant.community.jsonbean;

import java.util.List;

/**
 * Answer of GET getusercommpost, read with Gson: reason 0 is success, rest one page of the
 * user's comments with the post each belongs to.
 */
public class JosnGetUserCommPost {
    private int reason;
    private List<Rest> rest;

    public int getReason() {
        return reason;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public static class Rest {
        private String Title;
        private String Content;
        private String UserImageUrl;
        private String Time;
        private int Postid;

        public String getTitle() {
            return Title;
        }

        public String getContent() {
            return Content;
        }

        public String getUserImageUrl() {
            return UserImageUrl;
        }

        public String getTime() {
            return Time;
        }

        public int getPostid() {
            return Postid;
        }
    }
}
