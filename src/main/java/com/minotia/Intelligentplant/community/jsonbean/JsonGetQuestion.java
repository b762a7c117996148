/*
 * Models one decoded page of messages: the outer object pairs the status code with a list of
 * nested Rest records, each one message with its sender's name, title, text and time. The JSON
 * reader sets the fields by name.
 */
package com.minotia.Intelligentplant.community.jsonbean;

import java.util.List;

/**
 * Answer of GET getmessages, read with Gson: reason 0 is success, rest one page of the user's
 * messages.
 */
public class JsonGetQuestion {
    private int reason;
    private List<Rest> rest;

    public int getReason() {
        return reason;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public static class Rest {
        private String UserName;
        private String Title;
        private String Content;
        /**
         * Time stays a string, with no parsing here.
         */
        private String Time;
        private int MessageID;

        public String getUserName() {
            return UserName;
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

        public int getMessageID() {
            return MessageID;
        }
    }
}
