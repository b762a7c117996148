/*
 * Holds one light-timer record for a gateway MAC: an ID, a mode and twelve numbered timer slots,
 * all public strings that start empty.
 */
package com.minotia.Intelligentplant.domain;

public class sc910lighttimer {
    public String ID = "";
    public String MAC = ""; //主网关MAC地址
    public String mode = ""; //模式

    public String timer1 = "";
    public String timer2 = "";
    public String timer3 = "";
    public String timer4 = "";
    public String timer5 = "";
    public String timer6 = "";
    public String timer7 = "";
    public String timer8 = "";
    public String timer9 = "";
    public String timer10 = "";
    public String timer11 = "";
    public String timer12 = "";
}
