package com.minotia.Intelligentplant.domain;

public class sc910 {
    public String ID = ""; //主键
    public String MAC = ""; //网关MAC地址
    public String NickName = ""; //网关昵称
    public String waterstatus = ""; //浇水开关状态
    public String lightstatus = ""; //照明开关状态
    public String fanstatus = ""; //风扇开关状态
    public String heatingstatus = ""; //加热棒开关状态
    /**
     * No unit or range is fixed here; the percentage is carried as a string like the other
     * readings.
     */
    public String waterPercentage = "";
    public String runmode = ""; //工作模式
    public String EC = ""; //EC(ms/cm)
    public String PH = "";//PH
    public String temperature = "";//温度
}
