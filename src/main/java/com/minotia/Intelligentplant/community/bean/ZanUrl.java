package com.minotia.Intelligentplant.community.bean;

/**
 * Element of the post detail page's list of likers, which nothing fills.
 */
public class ZanUrl {
}
