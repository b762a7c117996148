/*
 * Holds an err string, an int reason and a list of Rest entries. Each entry carries an int id,
 * title, titme, content and imageUrls strings, and an int isHot value. The list is null until
 * setRest is called. The accessors store and return the caller's own list reference, so a change
 * made through either side shows up in both.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

import java.util.List;

public class JsonShareArticle {

    private String err;
    private List<Rest> rest ;
    private int reason;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public void setRest(List<Rest> rest) {
        this.rest = rest;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /**
     * This is a non-static inner class, so building one with new needs an enclosing
     * JsonShareArticle, for example outer.new Rest().
     */
    public class Rest{
        private int id;
        private String title;
        private String titme;
        private String content;
        /**
         * imageUrls is a single String field; nothing here splits it into separate URLs.
         */
        private String imageUrls;
        /**
         * isHot stores any int and reads 0 until set; no check limits it to particular values.
         */
        private int isHot;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitme() {
            return titme;
        }

        public void setTitme(String titme) {
            this.titme = titme;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }

        public int getIsHot() {
            return isHot;
        }

        public void setIsHot(int isHot) {
            this.isHot = isHot;
        }
    }
}
