package com.minotia.Intelligentplant.community.jsonbean;

import com.minotia.Intelligentplant.community.bean.article.GetArticleOfUser;

import java.util.List;

/**
 * Answer of GET getaiticleofuser, read with Gson: reason 0 is success, rest one page of the
 * user's shared articles.
 */
public class JsonGetArticleOfUser {
    private int reason;
    private List<GetArticleOfUser> rest;

    public int getReason() {
        return reason;
    }

    public List<GetArticleOfUser> getRest() {
        return rest;
    }
}
