package com.minotia.Intelligentplant.community.bean.eventbus;

/**
 * Stands in for the app's missing EventBus message that names an event (e.g. "EditGarden").
 */
public class Bus {

    private final String eventName;

    public Bus(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
