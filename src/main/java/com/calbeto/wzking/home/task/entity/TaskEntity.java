/*
 * Plain holder for a deserialized task-list payload. Every field is private with a getter and no
 * setter or constructor, so values arrive only by reflection-based filling and are read back
 * unchanged. The nested bean types mirror the nested objects and arrays of the data. The cash-task
 * item type is also the base class of ZBTaskEntry's richer list item, so code written against it
 * handles both. Getters apply no defaults, so any list or object the data did not set stays null
 * and callers must check before iterating.
 */
package com.calbeto.wzking.home.task.entity;

import com.calbeto.wzking.home.answer.entity.QuestionnaireEntity;

import java.io.Serializable;
import java.util.List;

/**
 * data of tasks/task_list: the pass (cg) tasks, daily tasks, sign-in row and cash (zb) tasks.
 */
public class TaskEntity implements Serializable {

    /**
     * Both this list and cg_gf_task_list use the same item type; only the field that holds them
     * tells the two apart.
     */
    private List<CgTaskListBean> cg_task_list;
    private List<CgTaskListBean> cg_gf_task_list;
    /**
     * Primitive, so it reads 0 rather than null when unset, which a caller cannot tell apart from
     * a real 0.
     */
    private int next_level;
    private List<DailyTaskListBean> daily_task_list;
    private String sign_in_title;
    private String sign_in_btn;
    private List<SignInListBean> sign_in_list;
    /**
     * A nested object, not a list: its single field holds the cash tasks, so reaching them takes
     * two null checks.
     */
    private ZbTaskDataBean zb_task_data;

    public List<CgTaskListBean> getCg_task_list() {
        return cg_task_list;
    }

    public List<CgTaskListBean> getCg_gf_task_list() {
        return cg_gf_task_list;
    }

    public int getNext_level() {
        return next_level;
    }

    public List<DailyTaskListBean> getDaily_task_list() {
        return daily_task_list;
    }

    public String getSign_in_title() {
        return sign_in_title;
    }

    public String getSign_in_btn() {
        return sign_in_btn;
    }

    public List<SignInListBean> getSign_in_list() {
        return sign_in_list;
    }

    public ZbTaskDataBean getZb_task_data() {
        return zb_task_data;
    }

    public static class CgTaskListBean implements Serializable {
        private String type;//win/guafen/go_extract
        private int level;
        private String name;
        private String award;
        /**
         * A raw int whose values this class does not define; it reads 0 when unset.
         */
        private int status;
        private List<QuestionnaireEntity> answer_list;

        public String getType() {
            return type;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getAward() {
            return award;
        }

        public int getStatus() {
            return status;
        }

        public List<QuestionnaireEntity> getAnswer_list() {
            return answer_list;
        }
    }

    public static class DailyTaskListBean implements Serializable {
        private int task_order_num;
        private String type;//duoliang=赚钱行
        private String title;
        private String desc;
        private String icon;
        private String reward;
        /**
         * Both counts default to 0 when unset, so any division by total_num needs a zero check.
         */
        private int fishing_num;
        private int total_num;

        public int getTask_order_num() {
            return task_order_num;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getReward() {
            return reward;
        }

        public int getFishing_num() {
            return fishing_num;
        }

        public int getTotal_num() {
            return total_num;
        }
    }

    public static class SignInListBean implements Serializable {
        private int task_order_num;
        private String time;
        private String reward;
        private String icon;
        private int status;//1=可领取

        public int getTask_order_num() {
            return task_order_num;
        }

        public String getTime() {
            return time;
        }

        public String getReward() {
            return reward;
        }

        public String getIcon() {
            return icon;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class ZbTaskDataBean implements Serializable {
        private List<ZbTaskListBean> zb_task_list;

        public List<ZbTaskListBean> getZb_task_list() {
            return zb_task_list;
        }

        /**
         * Static and non-final so ZBTaskEntry can extend it. Its fields are private, so the
         * subclass reaches them only through these getters.
         */
        public static class ZbTaskListBean implements Serializable {
            private String id;
            private String name;
            private String award;
            private int status;//3=审核中
            private String action;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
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
    }
}
