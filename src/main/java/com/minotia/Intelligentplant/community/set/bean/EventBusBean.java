/*
 * Mutable holder for three strings (a result, an HTTP type and a JSON body), set together by the
 * constructor and changeable one by one through setters.
 */
package com.minotia.Intelligentplant.community.set.bean;

public class EventBusBean {
    private String result;
    private String httpType;
    private String Json;

    public EventBusBean(String result, String httpType, String json) {
        this.result = result;
        this.httpType = httpType;
        // The field is Json and the parameter json; Java names are case-sensitive, so this
        // unqualified assignment reaches the field.
        Json = json;
    }

    public String getHttpType() {
        return httpType;
    }

    public String getJson() {
        return Json;
    }

    public String getResult() {
        return result;
    }

    public void setHttpType(String httpType) {
        this.httpType = httpType;
    }

    public void setJson(String json) {
        Json = json;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
