/*
 * Maps the lucky box info reply: winners' names for a ticker, the boxes with their button state
 * and contents, level icons, and a game count with its maximum. Every type is a read-only holder,
 * so a new state means parsing a new reply.
 */
package com.calbeto.wzking.home.answer.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of reward/lucky_box_info: the lucky box list, its levels and the winners ticker. A
 * LuckyListBean is also the data of game/lucky_box_detail.
 */
public class LottieEntry extends BaseReply<LottieEntry.DataBean> {

    public static class DataBean implements Serializable {
        /**
         * Plain strings, one per ticker entry.
         */
        private List<String> lucky_users;
        private List<LuckyListBean> lucky_list;
        private List<LuckyLevelsBean> lucky_levels;
        private int lucky_game_max;
        private String lucky_desc;
        /**
         * Paired with lucky_game_max; both are 0 when their keys are absent.
         */
        private int lucky_game_count;

        public List<String> getLucky_users() {
            return lucky_users;
        }

        public List<LuckyListBean> getLucky_list() {
            return lucky_list;
        }

        public List<LuckyLevelsBean> getLucky_levels() {
            return lucky_levels;
        }

        public int getLucky_game_max() {
            return lucky_game_max;
        }

        public String getLucky_desc() {
            return lucky_desc;
        }

        public int getLucky_game_count() {
            return lucky_game_count;
        }

        public static class LuckyListBean implements Serializable {
            /**
             * A string here, while LuckyLevelsBean.level is an int, so matching a box to its level
             * icon needs a conversion.
             */
            private String box_level;
            private String box_icon;
            private String top_desc;
            private String bottom_desc;
            private String tips;
            private String button_desc;
            /**
             * The status decides whether the button can act, and the action decides what it does.
             * For example, status 2 with action 0 is a box that can be opened now, while status 1
             * is not yet reached whatever the action.
             */
            private int button_status;//0=已开/过期 1=未达成 2=可操作
            private int button_action;//0=开宝箱 1=去我的页 2=不可提现
            private int button_mark;
            /**
             * In seconds like the other expiry fields, so compare with a millisecond clock only
             * after multiplying by 1000.
             */
            private long expire_time;//秒
            /**
             * The contents shown for one box, each an icon with a caption; null if the key is
             * absent.
             */
            private List<LuckyBoxIconBean> lucky_box_icon;

            public String getBox_level() {
                return box_level;
            }

            public String getBox_icon() {
                return box_icon;
            }

            public String getTop_desc() {
                return top_desc;
            }

            public String getBottom_desc() {
                return bottom_desc;
            }

            public String getTips() {
                return tips;
            }

            public String getButton_desc() {
                return button_desc;
            }

            public int getButton_status() {
                return button_status;
            }

            public int getButton_action() {
                return button_action;
            }

            public int getButton_mark() {
                return button_mark;
            }

            public long getExpire_time() {
                return expire_time;
            }

            public List<LuckyBoxIconBean> getLucky_box_icon() {
                return lucky_box_icon;
            }

            public static class LuckyBoxIconBean implements Serializable {
                private String icon;
                private String desc;

                public String getIcon() {
                    return icon;
                }

                public String getDesc() {
                    return desc;
                }
            }
        }

        public static class LuckyLevelsBean implements Serializable {
            private String icon;
            /**
             * An int, unlike LuckyListBean.box_level.
             */
            private int level;

            public String getIcon() {
                return icon;
            }

            public int getLevel() {
                return level;
            }
        }
    }
}
