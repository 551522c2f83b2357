/*
 * Holds one response's data as a plain Serializable holder: answer flags, reward numbers and
 * texts, plus nested beans for dialog content and buttons, icon counts, ad-reward ids and level
 * progress. Apart from the ad-reward getters, which turn null into an empty string, every getter
 * returns its field unchanged and every setter just overwrites it, so the object is shaped
 * entirely by whoever fills it. The nested classes are static, so they need no outer instance, and
 * each implements Serializable, so a filled tree can be Java-serialized as a whole. Unset object
 * fields stay null and primitive fields stay 0 or false.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

public class AnswerEntity implements Serializable {

    /**
     * force_toast_msg -> 强制弹toast消息
     */


    private IconInfoBean icon_info;//收藏等功能的icon信息
    private DialogInfoBean dialog_info;
    private String desc;
    /**
     * Stored as an int rather than a boolean, so any integer can arrive here; nothing in this
     * class gives a particular value a meaning.
     */
    private int is_right;
    private int next_extract;
    private float reward;
    private AdRewardInfoBean ad_reward_info;//广告使用的字段
    /**
     * Kept as a String, not a number, so callers must parse it before doing arithmetic with it.
     */
    private String continuous_win;//连对多少次
    private float more_reward;
    private float game_reward;
    private int dialog_type;
    private String award;
    private LevelInfoBean level_info;
    private String force_toast_msg;
    private String subject_id;

    public IconInfoBean getIcon_info() {
        return icon_info;
    }

    public void setIcon_info(IconInfoBean icon_info) {
        this.icon_info = icon_info;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public void setContinuous_win(String continuous_win) {
        this.continuous_win = continuous_win;
    }

    public float getMore_reward() {
        return more_reward;
    }

    public void setMore_reward(float more_reward) {
        this.more_reward = more_reward;
    }

    public float getGame_reward() {
        return game_reward;
    }

    public void setGame_reward(float game_reward) {
        this.game_reward = game_reward;
    }

    /**
     * This getter drops the underscore that the other accessors keep, and it is the only accessor
     * for subject_id; no method in this class assigns the field, so it keeps the value given when
     * the object was built, null by default.
     */
    public String getSubjectid() {
        return subject_id;
    }

    /**
     * One of two reward setters; a long argument also lands here, because long widens to float but
     * not to int, so setReward(3L) stores 3.0f.
     */
    public void setReward(float reward) {
        this.reward = reward;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public void setDialog_info(DialogInfoBean dialog_info) {
        this.dialog_info = dialog_info;
    }

    public int getIs_right() {
        return is_right;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    public int getNext_extract() {
        return next_extract;
    }

    public void setNext_extract(int next_extract) {
        this.next_extract = next_extract;
    }

    /**
     * Always returns a float, whichever of the two setReward overloads last wrote the field.
     */
    public float getReward() {
        return reward;
    }

    /**
     * An int argument picks this overload over setReward(float), and the value is widened to float
     * on assignment; ints above 16777216 may not be kept exactly, since 16777217 is stored as
     * 16777216.0f.
     */
    public void setReward(int reward) {
        this.reward = reward;
    }

    public AdRewardInfoBean getAd_reward_info() {
        return ad_reward_info;
    }

    public void setAd_reward_info(AdRewardInfoBean ad_reward_info) {
        this.ad_reward_info = ad_reward_info;
    }

    public int getDialog_type() {
        return dialog_type;
    }

    public void setDialog_type(int dialog_type) {
        this.dialog_type = dialog_type;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public LevelInfoBean getLevel_info() {
        return level_info;
    }

    public void setLevel_info(LevelInfoBean level_info) {
        this.level_info = level_info;
    }

    public String getForce_toast_msg() {
        return force_toast_msg;
    }

    public void setForce_toast_msg(String force_toast_msg) {
        this.force_toast_msg = force_toast_msg;
    }

    /**
     * Prints only dialog_type, award and level_info; level_info shows as the class name and hash
     * from Object.toString, because LevelInfoBean does not override it, or as null when unset.
     */
    @Override
    public String toString() {
        return "AnswerEntity{" +
                "dialog_type=" + dialog_type +
                ", award='" + award + '\'' +
                ", level_info=" + level_info +
                '}';
    }


    /**
     * Dialog texts and settings; its dialogType is a separate field from the outer dialog_type, so
     * setting one leaves the other unchanged.
     */
    public static class DialogInfoBean implements Serializable {

        private String strTitleInfo_2;//标题2
        private int dialogType;//弹窗类型
        /**
         * An int like dialogType; no range or meaning is enforced here.
         */
        private int force_video;
        private PBtnsInfoBean pBtnsInfo;
        private String reward_type;
        private String strMessageInfo;
        private String strTitleInfo;
        /**
         * ratio is a float while ad_reward is a double, so copying ad_reward into ratio needs an
         * explicit cast and may lose precision.
         */
        private float ratio;
        private double ad_reward;

        public int getDialogType() {
            return dialogType;
        }

        public void setDialogType(int dialogType) {
            this.dialogType = dialogType;
        }

        public int getForce_video() {
            return force_video;
        }

        public void setForce_video(int force_video) {
            this.force_video = force_video;
        }

        /**
         * Named getPBtnsInfo and setPBtnsInfo; under JavaBeans naming rules the two leading
         * capitals keep the property name as PBtnsInfo rather than pBtnsInfo, which matters to any
         * tool that maps properties by accessor name.
         */
        public PBtnsInfoBean getPBtnsInfo() {
            return pBtnsInfo;
        }

        public void setPBtnsInfo(PBtnsInfoBean pBtnsInfo) {
            this.pBtnsInfo = pBtnsInfo;
        }

        public String getReward_type() {
            return reward_type;
        }

        public void setReward_type(String reward_type) {
            this.reward_type = reward_type;
        }

        public String getStrMessageInfo() {
            return strMessageInfo;
        }

        public void setStrMessageInfo(String strMessageInfo) {
            this.strMessageInfo = strMessageInfo;
        }

        public String getStrTitleInfo() {
            return strTitleInfo;
        }

        public void setStrTitleInfo(String strTitleInfo) {
            this.strTitleInfo = strTitleInfo;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public double getAd_reward() {
            return ad_reward;
        }

        public void setAd_reward(double ad_reward) {
            this.ad_reward = ad_reward;
        }

        public String getStrTitleInfo_2() {
            return strTitleInfo_2;
        }

        public void setStrTitleInfo_2(String strTitleInfo_2) {
            this.strTitleInfo_2 = strTitleInfo_2;
        }

        /**
         * Three independent text fields with no defaults; desc and descs are distinct, so a value
         * written to one is never seen through the other.
         */
        public static class PBtnsInfoBean implements Serializable {

            private String desc;
            private String descs;
            private String strBtnType;

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getDescs() {
                return descs;
            }

            public void setDescs(String descs) {
                this.descs = descs;
            }

            public String getStrBtnType() {
                return strBtnType;
            }

            public void setStrBtnType(String strBtnType) {
                this.strBtnType = strBtnType;
            }
        }
    }

    /**
     * count and all_count are Strings, so numeric use needs parsing; the two booleans read false
     * until set.
     */
    public static class IconInfoBean implements Serializable {
        private String icon;
        private String count;
        private boolean is_favor;
        private String all_count;
        private boolean is_wn;

        /**
         * Boolean getters add the is prefix on top of the field's own is_ prefix, giving isIs_wn
         * and isIs_favor.
         */
        public boolean isIs_wn() {
            return is_wn;
        }

        public void setIs_wn(boolean is_wn) {
            this.is_wn = is_wn;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public boolean isIs_favor() {
            return is_favor;
        }

        public void setIs_favor(boolean is_favor) {
            this.is_favor = is_favor;
        }

        /**
         * The all_count accessors drop the underscore: getAllcount and setAllcount.
         */
        public String getAllcount() {
            return all_count;
        }

        public void setAllcount(String all_count) {
            this.all_count = all_count;
        }
    }

    /**
     * Every getter here maps a null field to an empty string, so reads through getters never
     * return null, while the setters still store null as given and the fields themselves keep it.
     */
    public static class AdRewardInfoBean implements Serializable {
        private String ad_type;
        private String question_id;

        public String getAd_type() {
            return ad_type == null ? "" : ad_type;
        }

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public String getQuestion_id() {
            return question_id == null ? "" : question_id;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        /**
         * Declared after the methods above; field order in the source has no effect, and these two
         * follow the same null-to-empty getter rule.
         */
        private String task_order_num;
        private String task_level;

        public String getTask_order_num() {
            return task_order_num == null ? "" : task_order_num;
        }

        public void setTask_order_num(String task_order_num) {
            this.task_order_num = task_order_num;
        }

        public String getTask_level() {
            return task_level == null ? "" : task_level;
        }

        public void setTask_level(String task_level) {
            this.task_level = task_level;
        }
    }

    /**
     * Level numbers are ints, while the progress value current_advance is a String.
     */
    public static class LevelInfoBean implements Serializable {
        private int current_level;//当前等级
        private int next_level;//下一等级
        private String current_advance;//升级进度
        private String right_desc;
        private String left_desc;

        public int getCurrent_level() {
            return current_level;
        }

        public void setCurrent_level(int current_level) {
            this.current_level = current_level;
        }

        public String getCurrent_advance() {
            return current_advance;
        }

        public void setCurrent_advance(String current_advance) {
            this.current_advance = current_advance;
        }

        /**
         * The level_desc accessors read and write the right_desc field; there is no level_desc
         * field, and left_desc has its own separate pair.
         */
        public String getLevel_desc() {
            return right_desc;
        }

        public void setLevel_desc(String level_desc) {
            this.right_desc = level_desc;
        }

        public int getNext_level() {
            return next_level;
        }

        public void setNext_level(int next_level) {
            this.next_level = next_level;
        }

        public String getLeft_desc() {
            return left_desc;
        }

        public void setLeft_desc(String left_desc) {
            this.left_desc = left_desc;
        }
    }

}
