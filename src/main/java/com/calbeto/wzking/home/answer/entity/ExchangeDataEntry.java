package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

/**
 * Reply of behaviors/exchange_skin: code 1 carries the exchanged skin in data.
 */
public class ExchangeDataEntry implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String name;
        private String icon;
        private String desc;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }
    }
}
