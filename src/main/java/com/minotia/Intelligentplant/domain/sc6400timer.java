/*
 * Holds a timer record for one gateway MAC: an ID, a mode and twelve numbered watertimer slots.
 * All are public strings that start empty, so an unset slot reads as an empty string, not null.
 */
package com.minotia.Intelligentplant.domain;

public class sc6400timer {
    public String ID = "";
    public String MAC = ""; //主网关MAC地址
    public String mode = ""; //模式

    public String watertimer1 = "";
    public String watertimer2 = "";
    public String watertimer3 = "";
    public String watertimer4 = "";
    public String watertimer5 = "";
    public String watertimer6 = "";
    public String watertimer7 = "";
    public String watertimer8 = "";
    public String watertimer9 = "";
    public String watertimer10 = "";
    public String watertimer11 = "";
    public String watertimer12 = "";
}
