/*
 * Holds the parsed data of a box draw reply as a list of prize cells, each with an icon, a name
 * and a message; BoxProgressListAdapter builds one from the reply's data object with Gson and
 * passes it to LotteryBoxDialog.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * data of box/box_draw_info: the prizes of the box draw grid.
 */
public class BoxDrawEntry implements Serializable {

    /**
     * Null when the reply has no draw_list key, so readers must check before iterating.
     */
    private List<DrawListBean> draw_list;

    public List<DrawListBean> getDraw_list() {
        return draw_list;
    }

    public static class DrawListBean implements Serializable {
        private String icon;
        private String name;
        private String msg;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMsg() {
            return msg;
        }
    }
}
