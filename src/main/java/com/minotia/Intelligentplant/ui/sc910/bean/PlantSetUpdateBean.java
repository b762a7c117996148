/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

public class PlantSetUpdateBean {
}
