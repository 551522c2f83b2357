package com.calbeto.wzking.tinyredpacket;

import java.io.Serializable;

/**
 * One small red pack of tasks/small_list. need_time is the seconds left until it opens;
 * TinyRedPackManager's timer counts it down once a second.
 */
public class TinyRedPack implements Serializable {

    private long need_time;
    private long total_time;

    public long getNeed_time() {
        return need_time;
    }

    public long getTotal_time() {
        return total_time;
    }

    /**
     * One second has passed; stops at 0, when the pack can be opened.
     */
    public void countDownTime() {
        if (need_time > 0) {
            need_time--;
        }
    }
}
