/*
 * Wraps an err string, an int reason and one nested Rest object. Rest holds four counts,
 * CommentSum, PostSum, AiticleSum and MessageSum, as strings, so callers must parse them before
 * doing any arithmetic. All the accessors are plain, and no value is checked.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class JsonEventCount {

    private String err;

    /**
     * This field is null until setRest is called, so a caller reading getRest().getPostSum() needs
     * a null check first.
     */
    private Rest rest;

    private int reason;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public Rest getRest() {
        return rest;
    }

    public void setRest(Rest rest) {
        this.rest = rest;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }


    /**
     * This is a non-static inner class, so creating one with new needs an enclosing instance, for
     * example outer.new Rest().
     */
    public class Rest {
        private String CommentSum;
        private String PostSum;
        private String AiticleSum;
        private String MessageSum;

        public String getCommentSum() {
            return CommentSum;
        }

        public void setCommentSum(String commentSum) {
            CommentSum = commentSum;
        }

        public String getPostSum() {
            return PostSum;
        }

        public void setPostSum(String postSum) {
            PostSum = postSum;
        }

        public String getAiticleSum() {
            return AiticleSum;
        }

        public void setAiticleSum(String aiticleSum) {
            AiticleSum = aiticleSum;
        }

        public String getMessageSum() {
            return MessageSum;
        }

        public void setMessageSum(String messageSum) {
            MessageSum = messageSum;
        }
    }
}
