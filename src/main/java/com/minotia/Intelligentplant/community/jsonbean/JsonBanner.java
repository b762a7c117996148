package com.minotia.Intelligentplant.community.jsonbean;

import com.minotia.Intelligentplant.community.bean.PushArticleInfo;

/**
 * Banner list: reason 0 is success, rest the banner articles.
 */
public class JsonBanner extends PushArticleInfo {
}
