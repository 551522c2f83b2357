/*
 * Mutable holder for one grid cell, with a getter and setter per field, so code can build or
 * adjust cells by hand. LotteryDialogView reads only type, msg1 and msg2; position is carried but
 * not read there.
 */
package com.calbeto.wzking.lottery;

import java.io.Serializable;

/**
 * One cell of the lucky draw grid (reward/lucky_draw_info data.info[]).
 */
public class LotteryInfoEntity implements Serializable {

    private int position;
    private String type;//cash/gold
    private String msg1;
    private String msg2;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }

    public String getMsg2() {
        return msg2;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }
}
