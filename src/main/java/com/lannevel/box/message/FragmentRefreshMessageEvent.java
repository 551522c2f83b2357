package com.lannevel.box.message;

/**
 * Refresh request for the pages, told apart by code; value carries an extra value.
 */
public class FragmentRefreshMessageEvent {

    public final int code;
    public int value;

    public FragmentRefreshMessageEvent(int code) {
        this.code = code;
    }
}
