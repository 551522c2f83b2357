/*
 * Holds the parsed box info reply: progress rows, each with needed and won game counts, a button
 * label and a button state, plus the prize pool. BoxProgressListAdapter shows the info rows and
 * writes btn_stat back while a claim request is running.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * data of box/box_info: the progress rows of the box and the prizes it can hold.
 */
public class BoxInfoEntry implements Serializable {

    private List<InfoListBean> info_list;
    private List<PoolListBean> pool_list;

    public List<InfoListBean> getInfo_list() {
        return info_list;
    }

    public List<PoolListBean> getPool_list() {
        return pool_list;
    }

    public static class InfoListBean implements Serializable {
        private int need_game_count;
        private int win_game_count;
        private String btn_desc;
        /**
         * The only row field with a setter: the adapter sets it to 0 before sending a claim and
         * puts the old value back if the request fails, so a second tap meanwhile only shows the
         * hint.
         */
        private int btn_stat;//0=不可领取

        public int getNeed_game_count() {
            return need_game_count;
        }

        public int getWin_game_count() {
            return win_game_count;
        }

        public String getBtn_desc() {
            return btn_desc;
        }

        public int getBtn_stat() {
            return btn_stat;
        }

        public void setBtn_stat(int btn_stat) {
            this.btn_stat = btn_stat;
        }
    }

    public static class PoolListBean implements Serializable {
        private String icon;
        private String name;
        private String msg;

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
}
