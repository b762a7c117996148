/*
 * Wraps the answer as a status int and a list of Rest entries, both readable but not settable from
 * outside. Rest has only getters, one for each of its nine fields, so its values come only from
 * deserialization.
 */
package com.minotia.Intelligentplant.community.bean;

import java.util.List;

/**
 * Answer of GET getpushofall, read with Gson: reason 0 is success, rest all pushed articles;
 * Type is the id of the article's push type.
 */
public class PushArticleInfo {
    /**
     * reason stays 0 when the answer lacks it, which reads as success, so a missing field cannot
     * be told from a real success.
     */
    private int reason;
    /**
     * rest is null when the answer has no rest key, so it needs a null check before looping.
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
        private String Title;
        private String ImageUrls;
        private String Introduction;
        private String CoverImage;
        private String Time;
        private int Type;
        private String TypeName;
        private String HtmlUrl;

        public int getId() {
            return Id;
        }

        public String getTitle() {
            return Title;
        }

        public String getImageUrls() {
            return ImageUrls;
        }

        public String getIntroduction() {
            return Introduction;
        }

        public String getCoverImage() {
            return CoverImage;
        }

        public String getTime() {
            return Time;
        }

        public int getType() {
            return Type;
        }

        public String getTypeName() {
            return TypeName;
        }

        public String getHtmlUrl() {
            return HtmlUrl;
        }
    }
}
