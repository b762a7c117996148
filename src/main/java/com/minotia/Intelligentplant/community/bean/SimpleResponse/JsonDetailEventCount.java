package com.minotia.Intelligentplant.community.bean.SimpleResponse;

/**
 * Answer of GET getdonumber for another user's page: reason 0 is success, rest the counts as
 * text.
 */
public class JsonDetailEventCount {
    private int reason;
    private Rest rest;

    public int getReason() {
        return reason;
    }

    public Rest getRest() {
        return rest;
    }

    public static class Rest {
        private String PostSum;
        private String CommentSum;
        private String AiticleSum;
        private String MessageSum;

        public String getPostSum() {
            return PostSum;
        }

        public String getCommentSum() {
            return CommentSum;
        }

        public String getAiticleSum() {
            return AiticleSum;
        }

        public String getMessageSum() {
            return MessageSum;
        }
    }
}
