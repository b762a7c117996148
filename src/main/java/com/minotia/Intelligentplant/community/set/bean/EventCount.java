/*
 * Holds four String values, CommentSum, MessageSum, PostSum and AiticleSum, with plain getters and
 * setters; callers must parse them to do arithmetic, and each reads null until set.
 */
package com.minotia.Intelligentplant.community.set.bean;

public class EventCount {
    private String CommentSum;
    private String MessageSum;
    private String PostSum;
    private String AiticleSum;
    public String getAiticleSum() {
        return AiticleSum;
    }

    public String getCommentSum() {
        return CommentSum;
    }

    public String getMessageSum() {
        return MessageSum;
    }

    public String getPostSum() {
        return PostSum;
    }

    public void setAiticleSum(String aiticleSum) {
        AiticleSum = aiticleSum;
    }

    public void setCommentSum(String commentSum) {
        CommentSum = commentSum;
    }

    public void setMessageSum(String messageSum) {
        MessageSum = messageSum;
    }

    public void setPostSum(String postSum) {
        PostSum = postSum;
    }
}
