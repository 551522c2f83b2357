package com.lannevel.box.base;

import java.io.Serializable;

/**
 * The backend's reply: code 1 on success, the message to show otherwise, and the data of the
 * request. Each reply bean names its data type.
 */
public class BaseReply<T> implements Serializable {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
