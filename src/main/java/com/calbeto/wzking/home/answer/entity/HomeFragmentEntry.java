/*
 * Maps the shard page reply: a list of skin shards, a level description, an award slot, a win
 * message, a box block, an exchange block with an expiry, a toast text and a bubble side. Every
 * type is a read-only holder filled from JSON, and none has setters, so values only change when a
 * new reply is parsed.
 */
package com.calbeto.wzking.home.answer.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of fragment/fragment_list: the skin shard row of the answer page with its progress,
 * award and box blocks.
 */
public class HomeFragmentEntry extends BaseReply<HomeFragmentEntry.DataBean> {

    public static class DataBean implements Serializable {
        /**
         * Shard items in the reply's order; null if the reply omits the key.
         */
        private List<FragmentListBean> fragment_list;
        private DescInfoBean desc_info;
        private AwardInfoBean award_info;
        private WinDescInfoBean win_desc_info;
        private BoxInfo box_info;
        private BoxExchangeInfoBean box_exchange_info;
        private String toast;
        /**
         * Nothing here checks the value, so any text other than left or right is passed on
         * unchanged.
         */
        private String position;//气泡位置 left/right

        public List<FragmentListBean> getFragment_list() {
            return fragment_list;
        }

        public DescInfoBean getDesc_info() {
            return desc_info;
        }

        public AwardInfoBean getAward_info() {
            return award_info;
        }

        public WinDescInfoBean getWin_desc_info() {
            return win_desc_info;
        }

        public BoxInfo getBox_info() {
            return box_info;
        }

        public BoxExchangeInfoBean getBox_exchange_info() {
            return box_exchange_info;
        }

        public String getToast() {
            return toast;
        }

        public String getPosition() {
            return position;
        }

        public static class FragmentListBean implements Serializable {
            private String icon;
            /**
             * fragment and all_fragment are strings, not numbers, so showing them as a ratio needs
             * the caller to parse both.
             */
            private String fragment;
            private String all_fragment;
            /**
             * Compared as text with "1", unlike the int is_novice below.
             */
            private String is_favor;//"1"=已收藏
            private int is_novice;
            private String label;
            /**
             * A JSON number held as a double; an absent key leaves it at 0.0.
             */
            private double amount;
            private String extract_type;

            public String getIcon() {
                return icon;
            }

            public String getFragment() {
                return fragment;
            }

            public String getAll_fragment() {
                return all_fragment;
            }

            public String getIs_favor() {
                return is_favor;
            }

            public int getIs_novice() {
                return is_novice;
            }

            public String getLabel() {
                return label;
            }

            public double getAmount() {
                return amount;
            }

            public String getExtract_type() {
                return extract_type;
            }
        }

        public static class DescInfoBean implements Serializable {
            private String right_desc;
            private String desc;
            /**
             * Both levels are ints and stay 0 when their keys are absent.
             */
            private int next_level;
            private int current_level;

            public String getRight_desc() {
                return right_desc;
            }

            public String getDesc() {
                return desc;
            }

            public int getNext_level() {
                return next_level;
            }

            public int getCurrent_level() {
                return current_level;
            }
        }

        public static class AwardInfoBean implements Serializable {
            /**
             * The index is an int while the count is kept as text.
             */
            private int award_index;
            private String award_count;

            public int getAward_index() {
                return award_index;
            }

            public String getAward_count() {
                return award_count;
            }
        }

        public static class WinDescInfoBean implements Serializable {
            private String name;
            private String desc;

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }
        }

        public static class BoxInfo implements Serializable {
            /**
             * Any status other than 1 is given no meaning here.
             */
            private int status;//1=可开启
            private String name;

            public int getStatus() {
                return status;
            }

            public String getName() {
                return name;
            }
        }

        public static class BoxExchangeInfoBean implements Serializable {
            /**
             * In seconds, so Java millisecond clocks need a factor of 1000: for example, 90
             * seconds is 90000 ms. A long keeps large second counts from overflowing.
             */
            private long expire_time;//秒
            private String icon;

            public long getExpire_time() {
                return expire_time;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
