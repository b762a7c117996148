package com.minotia.Intelligentplant.community.set.bean.Response;

/**
 * 修改用户昵称成功后发送一个消息
 */
public class ChangeUserNickNameSuccess {
}
