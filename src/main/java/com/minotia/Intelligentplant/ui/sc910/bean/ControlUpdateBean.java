/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

public class ControlUpdateBean  {

}
