package com.lannevel.box.message;

/**
 * Refresh request for the answer pages, told apart by code.
 */
public class AnswerRefreshMessageEvent {

    public final int code;

    public AnswerRefreshMessageEvent(int code) {
        this.code = code;
    }
}
