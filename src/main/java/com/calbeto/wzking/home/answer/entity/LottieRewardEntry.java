package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

/**
 * Reply of reward/lucky_box: what opening a lucky box gave.
 */
public class LottieRewardEntry implements Serializable {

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
        private String reward;
        private String reward_type;//cash/gold

        public String getReward() {
            return reward;
        }

        public String getReward_type() {
            return reward_type;
        }
    }
}
