package com.minotia.Intelligentplant.ui.sc910.bean;

public class FixPlantActivityUpdateBean {

}
