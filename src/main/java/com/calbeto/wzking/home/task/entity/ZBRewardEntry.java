/*
 * Holds a bare code and message read back through getters; unlike the other replies, it does not
 * extend BaseReply.
 */
package com.calbeto.wzking.home.task.entity;

import java.io.Serializable;

/**
 * Reply of tasks/save_zb_task.
 */
public class ZBRewardEntry implements Serializable {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
