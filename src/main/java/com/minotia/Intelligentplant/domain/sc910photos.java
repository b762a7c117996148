/*
 * Holds one photo record linking a plant ID to local and cloud locations.
 */
package com.minotia.Intelligentplant.domain;

public class sc910photos {
    public String ID = "";
    public String plantID = ""; //植物名称ID
    public String localurl = ""; //本地储存路径
    public String cloudurl = ""; //云端链接
    public String recordtime = ""; //记录时间
    public String ps = "";
}
