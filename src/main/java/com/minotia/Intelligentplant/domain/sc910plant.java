/*
 * Holds one growing record for a gateway MAC as strings, with isharvest starting as the text
 * "false".
 */
package com.minotia.Intelligentplant.domain;

public class sc910plant {
    public String ID = "";
    public String MAC = ""; //主网关MAC地址
    public String starttime = ""; //培育开始时间
    public String endtime = "";
    public String plantname = "";//培养植株名称
    public String isharvest = "false";//是否收获
    public String seedpotkit = ""; //所用种植原材料套组
    public String workmode = "";
}
