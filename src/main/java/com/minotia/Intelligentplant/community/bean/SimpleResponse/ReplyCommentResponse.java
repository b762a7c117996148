package com.minotia.Intelligentplant.community.bean.SimpleResponse;

/**
 * EventBus event without data: tells the subscribed screens to reload.
 */
public class ReplyCommentResponse {
}
