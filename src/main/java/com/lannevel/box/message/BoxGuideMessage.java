package com.lannevel.box.message;

/**
 * Box guide step for the answer pages, told apart by code.
 */
public class BoxGuideMessage {

    public final int code;

    public BoxGuideMessage(int code) {
        this.code = code;
    }
}
