/*
 * Maps the scratch card page reply: the name of the element to collect, the element list under the
 * top card, and the bottom card's prize with its type. LotteryScratchAdapter binds master_element,
 * one cell per entry.
 */
package com.calbeto.wzking.home.joy.entry;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of lottery/scratch_card_page: the element to collect, the grid under the top card and
 * the bottom card's prize.
 */
public class LotteryScratchEntry extends BaseReply<LotteryScratchEntry.DataBean> {

    public static class DataBean implements Serializable {
        private String win_element_name;
        private List<MasterElementBean> master_element;
        /**
         * An amount whose unit, cash or gold, comes from reward_type; 0.0 when absent.
         */
        private double slave_prize;
        private String reward_type;//cash/gold

        public String getWin_element_name() {
            return win_element_name;
        }

        public List<MasterElementBean> getMaster_element() {
            return master_element;
        }

        public double getSlave_prize() {
            return slave_prize;
        }

        public String getReward_type() {
            return reward_type;
        }

        /**
         * Also the row type of LotteryScratchAdapter, where a null entry is bound as an empty
         * cell.
         */
        public static class MasterElementBean implements Serializable {
            private String name;
            private String icon;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
