package com.lannevel.box.message;

/**
 * Refresh request after a reward, told apart by code.
 */
public class PersonRefreshMessageEvent {

    public final int code;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }
}
