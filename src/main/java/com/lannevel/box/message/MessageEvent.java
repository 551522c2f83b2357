package com.lannevel.box.message;

/**
 * App-wide message told apart by messageCode (2: switch to the tab whose key is value).
 */
public class MessageEvent {

    public final int messageCode;
    public final String value;

    public MessageEvent(int messageCode, String value) {
        this.messageCode = messageCode;
        this.value = value;
    }
}
