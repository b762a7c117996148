/*
 * Models one decoded page of bug reports: the outer object pairs the status code with a list of
 * nested Rest records, one per report. Neither class has setters or constructors, so the fields
 * are filled only by the JSON reader, and each field name must match its key, case included.
 */
package com.minotia.Intelligentplant.community.jsonbean;

import java.util.List;

/**
 * Answer of GET getbug, read with Gson: reason 0 is success, rest one page of bug reports.
 */
public class JosnGetBug {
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
        private int UserID;
        private String UserName;
        private String UserImageUrl;
        /**
         * Spelled Conetn to match its key; renaming the field would leave the value unread and
         * null.
         */
        private String Conetn;
        private String BugType;
        private String ImageUrls;
        private String Time;

        public int getId() {
            return Id;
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

        public String getConetn() {
            return Conetn;
        }

        public String getBugType() {
            return BugType;
        }

        public String getImageUrls() {
            return ImageUrls;
        }

        public String getTime() {
            return Time;
        }
    }
}
