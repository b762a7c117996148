package com.minotia.Intelligentplant.community.bean.MyEventBean;

/**
 * Stands in for the app's missing EventBus message: an event code, with data when the event
 * carries some (e.g. "UPDATE_GARDEN_SENSOR" with the chosen sensor's MAC).
 */
public class EventCenter<T> {

    private final String eventCode;
    private final T data;

    public EventCenter(String eventCode) {
        this(eventCode, null);
    }

    public EventCenter(String eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public String getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
