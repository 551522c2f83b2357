package com.lannevel.box.message;

/**
 * Refresh request for the pages, told apart by code; vaule carries an extra value.
 */
public class FragmentRefreshMessageEvent {

    public final int code;
    public int vaule;

    public FragmentRefreshMessageEvent(int code) {
        this.code = code;
    }
}
