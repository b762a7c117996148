package com.minotia.Intelligentplant.community.base;

/**
 * Written for the missing argument of SpringBaseActivity.onDeviceBound, which carries the device a
 * screen is bound to; textActivity reads nothing from it.
 */
public class TypeHolder {
}
