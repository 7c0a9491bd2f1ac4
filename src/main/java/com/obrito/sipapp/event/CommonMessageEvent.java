package com.obrito.sipapp.event;

/**
 * EventBus message: a type such as "sip_register" and its data.
 */
public class CommonMessageEvent {
    private final String type;
    private final Object data;

    public CommonMessageEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
