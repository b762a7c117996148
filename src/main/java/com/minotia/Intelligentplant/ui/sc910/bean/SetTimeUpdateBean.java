package com.minotia.Intelligentplant.ui.sc910.bean;

/**
 * Written for the missing event SetTimeActivity reloads its cached light times on.
 */
public class SetTimeUpdateBean {
}
