/*
 * Typed reply whose payload nests the cash tasks two objects deep under DataBean. Reading them
 * means checking data, zb_task_data and zb_task_list for null in turn. The list item subclasses
 * TaskEntity's cash-task item, so each item can be handled by code written for that base type.
 */
package com.calbeto.wzking.home.task.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the cash (zb) task list page: data.zb_task_data.zb_task_list, whose items carry the
 * task_list items' fields plus logo, desc and tag_type.
 */
public class ZBTaskEntry extends BaseReply<ZBTaskEntry.DataBean> {

    public static class DataBean implements Serializable {
        private ZbTaskDataBean zb_task_data;

        public ZbTaskDataBean getZb_task_data() {
            return zb_task_data;
        }

        public static class ZbTaskDataBean implements Serializable {
            private List<ZbTaskListBean> zb_task_list;

            public List<ZbTaskListBean> getZb_task_list() {
                return zb_task_list;
            }

            /**
             * The inherited fields are private to the base class, so they are reachable here only
             * through the inherited getters.
             */
            public static class ZbTaskListBean extends TaskEntity.ZbTaskDataBean.ZbTaskListBean {
                private String logo;
                private String desc;
                private String tag_type;//new=新任务

                public String getLogo() {
                    return logo;
                }

                public String getDesc() {
                    return desc;
                }

                public String getTag_type() {
                    return tag_type;
                }
            }
        }
    }
}
