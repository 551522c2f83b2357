/*
 * Typed reply wrapper: it extends BaseReply with DataBean as the type parameter, so the payload
 * lives in DataBean and the envelope stays in BaseReply. DataBean groups four independent
 * sections, two lists and two single objects, each a getter-only nested bean filled by reflection.
 * ExtractInfoBean initialises its two field lists to empty lists, the only fields here that do not
 * start null. Every other list and object stays null when unset.
 */
package com.calbeto.wzking.home.task.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of tasks/new_task_info: the selected tasks, the ways to earn, the cash coupon balance and
 * the withdrawal form settings.
 */
public class TaskEntityNew extends BaseReply<TaskEntityNew.DataBean> {

    /**
     * Each getter hands back the field as stored. The sections do not depend on one another, so
     * any one may be null while the others are set.
     */
    public static class DataBean implements Serializable {
        private List<TaskInfoJingxuanBean> task_info_jingxuan;
        private List<TaskListBean> task_list;
        private TxInfoBean tx_info;
        private ExtractInfoBean extract_info;

        public List<TaskInfoJingxuanBean> getTask_info_jingxuan() {
            return task_info_jingxuan;
        }

        public List<TaskListBean> getTask_list() {
            return task_list;
        }

        public TxInfoBean getTx_info() {
            return tx_info;
        }

        public ExtractInfoBean getExtract_info() {
            return extract_info;
        }

        /**
         * A selected task: a cash task like the zb ones (status 3/4 submit it by id, otherwise its
         * action page opens).
         */
        public static class TaskInfoJingxuanBean implements Serializable {
            private String id;
            private String name;
            private String logo;
            private String desc;
            private String award;
            private int status;
            private String action;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public String getDesc() {
                return desc;
            }

            public String getAward() {
                return award;
            }

            public int getStatus() {
                return status;
            }

            public String getAction() {
                return action;
            }
        }

        /**
         * Unlike TaskInfoJingxuanBean, it carries no id, status or award, only display text, an
         * icon and a url.
         */
        public static class TaskListBean implements Serializable {
            private String name;
            private String desc;
            private String icon;
            private String url;

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class TxInfoBean implements Serializable {
            /**
             * A double, so the balance can hold fractions; it reads 0.0 when unset, the same as an
             * empty balance.
             */
            private double cash_coupon_balance;
            private String desc;
            private String coupon_desc;

            public double getCash_coupon_balance() {
                return cash_coupon_balance;
            }

            public String getDesc() {
                return desc;
            }

            public String getCoupon_desc() {
                return coupon_desc;
            }
        }

        public static class ExtractInfoBean implements Serializable {
            private String extract_type;
            private String type;
            private String withdraw_tips;
            /**
             * Starts as an empty list, so callers can iterate without a null check unless the
             * filled data sets it to null explicitly.
             */
            private ArrayList<String> mutable_fields = new ArrayList<>();
            private ArrayList<String> need_fields = new ArrayList<>();
            private String reject_desc;
            private String clause;
            private String clause_url;
            private String box_tx_type;

            public String getExtract_type() {
                return extract_type;
            }

            public String getType() {
                return type;
            }

            public String getWithdraw_tips() {
                return withdraw_tips;
            }

            /**
             * Returns the live list, not a copy, so a caller's changes show up in this bean.
             */
            public ArrayList<String> getMutable_fields() {
                return mutable_fields;
            }

            public ArrayList<String> getNeed_fields() {
                return need_fields;
            }

            public String getReject_desc() {
                return reject_desc;
            }

            public String getClause() {
                return clause;
            }

            public String getClause_url() {
                return clause_url;
            }

            public String getBox_tx_type() {
                return box_tx_type;
            }
        }
    }
}
