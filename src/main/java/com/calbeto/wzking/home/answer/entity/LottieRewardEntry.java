/*
 * Types a reply's data as what opening a lucky box gave: the amount as text and its kind, kept
 * apart so the caller chooses how to show cash or gold.
 */
package com.calbeto.wzking.home.answer.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;

/**
 * Reply of reward/lucky_box: what opening a lucky box gave.
 */
public class LottieRewardEntry extends BaseReply<LottieRewardEntry.DataBean> {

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
