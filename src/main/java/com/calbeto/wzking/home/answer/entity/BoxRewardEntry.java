package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

/**
 * data of box/box_draw: the drawn grid cell (position is 1-based) and the prize it holds.
 */
public class BoxRewardEntry implements Serializable {

    private int position;
    private int is_exchange_card;//1=兑换卡
    private String icon;
    private String name;
    private String msg;

    public int getPosition() {
        return position;
    }

    public int getIs_exchange_card() {
        return is_exchange_card;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }
}
