package com.quarolio.changednspro.model;

/** An event posted over EventBus, such as EB_LOGIN_SUCCESS or EB_LOGIN_FAILED. */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
