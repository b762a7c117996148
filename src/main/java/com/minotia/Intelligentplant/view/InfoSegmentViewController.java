package com.minotia.Intelligentplant.view;

/**
 * Written for the missing controller of control's info segment: the screen declares a field of
 * this type and never uses it.
 */
public class InfoSegmentViewController {
}
