/*
 * Types the data of a BaseReply as the exchanged skin's name, icon and description; the reply's
 * other fields come from BaseReply.
 */
package com.calbeto.wzking.home.answer.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;

/**
 * Reply of behaviors/exchange_skin: code 1 carries the exchanged skin in data.
 */
public class ExchangeDataEntry extends BaseReply<ExchangeDataEntry.DataBean> {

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
