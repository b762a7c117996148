package com.minotia.Intelligentplant.community.set.bean.Response;

/**
 * 修改用户图片后发送一个消息
 */
public class UpdatePhotoResponse {
}
