/*
 * Holds the data for one question screen. It is a flat set of fields with getters and setters,
 * plus nested value classes for answers, the invitation panel, prize tiers, the blind box, the
 * treasure box, a description, a bubble, a day icon, scrolling messages and a forced scroll entry.
 * Each accessor only reads or writes its own field, and the only other logic is in the two
 * toString overrides. The outer class and all ten nested classes implement Serializable, so a
 * whole question can go through Java serialization as one object graph, provided the List
 * implementations stored in it are serializable too.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No field carries a serialization annotation, and the names are snake_case. A mapper that matches
 * on field names therefore binds each key to the identically named field, and renaming a field
 * changes the key it reads.
 */
public class QuestionEntity implements Serializable {

    /**
     * A primitive int starts at 0 and a boolean at false when never set, so 0 or false cannot be
     * told apart from a missing value. This holds for every int and boolean switch in this class.
     */
    private int game_level;
    private String play_url;
    private String question_id;
    private String title;
    /**
     * Starts as null until set. The getter returns the stored list itself, so a caller that adds
     * to it or removes from it changes this entity.
     */
    private List<AnswerListBean> answer_list;
    /**
     * Stored as text with no link to any answer in answer_list. Compare it with equals, since two
     * equal Strings need not be the same object.
     */
    private String right_answer;
    private int can_luck;
    private int next_luck_level;
    private int total_game_count;//局数
    private int next_extract;//达成下次提款
    private int can_luck_level;
    private int show_novice_extract;//新人答对前5题：提立即提取
    /**
     * evaluation_rule is an int switch like invite_rule, but toString leaves it out, so it never
     * appears in logged summaries.
     */
    private int evaluation_rule;
    private int invite_rule;//新人答对前5题：是否显示邀请拼图
    private String invite_url;
    /**
     * Stays null unless set. toString prints it through InviteData's own override, so its inner
     * fields appear in the summary, unlike answer_list entries.
     */
    private InviteData invite_data;
    private String show_novice_desc;
    private String subject_id;
    private int show_novice_draw;//新人可提取时，显示抽奖的描述
    private int show_answer_flag;//显示当前答案打勾
    private int show_sign_flag;//答案打叉
    private int lucky_game_count;//显示当前玩游戏次数
    private int lucky_extract_level;//可提档位
    private int lucky_draw_time;
    private String lucky_draw_desc;
    /**
     * Each tier in this list has its own status code, so reading the list means checking every
     * element's status. A null list and an empty list are both possible.
     */
    private List<LuckyLevels> lucky_levels;
    private String lucky_desc;
    private int lucky_game_max;
    private BoxInfo box_info;
    private DescInfo desc_info;
    private int show_video;
    private int last_level_desc;
    private LuckyDelayTx lucky_delay_tx;
    private String cover_url;
    private DayIcon day_icon;
    /**
     * One of the few real booleans here; its getter is isLucky_phone. Most other switches are ints
     * read through get methods and compared against codes.
     */
    private boolean lucky_phone;
    /**
     * Four independent String fields in one declaration. Each starts as null, and each has its own
     * getter and setter further down.
     */
    private String continuous_btn, continuous_win, continuous_title, continuous_content;//连续答对，显示弹框

    /**
     * The next-question fields and the current-question fields (cover_url, play_url, content_type)
     * are set separately. Nothing guarantees that one group is present when the other is, so check
     * each value for null before use.
     */
    private String next_cover_url;//下一题封面图
    private String content_type;//本道题目类型
    private String next_play_url;//下一题播放地址
    private String next_content_type;//下一题类型
    private BlindInfoBean blind_info;//盲盒信息
    /**
     * This flag and scroll_msg_list are separate fields. The flag can be true while the list is
     * null or empty, so a reader should check both.
     */
    private boolean show_scroll_msg;
    private List<ScrollMsgListBean> scroll_msg_list;
    private String lucky_phone_bg, lucky_phone_msg;//弹窗封面，文案
    /**
     * An int count, unlike the String counts in BlindInfoBean, so it can be compared with numbers
     * directly.
     */
    private int lucky_phone_count;//答对 x题可领取
    private String big_extract_notice_btn;//成功领取话费提示文案
    private String big_extract_notice_msg;//成功领取话费提示文案
    /**
     * The int switch for the big-extract notice, set independently of the two notice texts above
     * it. The texts may be null while the switch is set.
     */
    private int show_big_extract_notice;
    private String question_type;

    /**
     * Null unless set. Callers must check it before reading head, name or msg.
     */
    private ForceScrollEntry force_scroll;


    /**
     * Three separate strings with plain accessors. Nothing requires head, name and msg to be set
     * together.
     */
    public static class ForceScrollEntry implements Serializable {
        private String head;
        private String name;
        private String msg;

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Returns the stored nested object itself, not a copy, so a change made through it shows up in
     * this entity.
     */
    public ForceScrollEntry getForce_scroll() {
        return force_scroll;
    }

    public void setForce_scroll(ForceScrollEntry force_scroll) {
        this.force_scroll = force_scroll;
    }

    public String getNext_cover_url() {
        return next_cover_url;
    }

    public void setNext_cover_url(String next_cover_url) {
        this.next_cover_url = next_cover_url;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getNext_play_url() {
        return next_play_url;
    }

    public void setNext_play_url(String next_play_url) {
        this.next_play_url = next_play_url;
    }

    public String getNext_content_type() {
        return next_content_type;
    }

    public void setNext_content_type(String next_content_type) {
        this.next_content_type = next_content_type;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public BlindInfoBean getBlind_info() {
        return blind_info;
    }

    public void setBlind_info(BlindInfoBean blind_info) {
        this.blind_info = blind_info;
    }

    /**
     * A true value says nothing about scroll_msg_list. Check that the list is non-null and
     * non-empty before iterating it.
     */
    public boolean isShow_scroll_msg() {
        return show_scroll_msg;
    }

    public void setShow_scroll_msg(boolean show_scroll_msg) {
        this.show_scroll_msg = show_scroll_msg;
    }

    public BoxInfo getBox_info() {
        return box_info;
    }

    public void setBox_info(BoxInfo box_info) {
        this.box_info = box_info;
    }

    public List<ScrollMsgListBean> getScroll_msg_list() {
        return scroll_msg_list;
    }

    public void setScroll_msg_list(List<ScrollMsgListBean> scroll_msg_list) {
        this.scroll_msg_list = scroll_msg_list;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public void setContinuous_win(String continuous_win) {
        this.continuous_win = continuous_win;
    }

    public String getContinuous_title() {
        return continuous_title;
    }

    public void setContinuous_title(String continuous_title) {
        this.continuous_title = continuous_title;
    }

    public String getContinuous_content() {
        return continuous_content;
    }

    public void setContinuous_content(String continuous_content) {
        this.continuous_content = continuous_content;
    }

    public String getContinuous_btn() {
        return continuous_btn;
    }

    public void setContinuous_btn(String continuous_btn) {
        this.continuous_btn = continuous_btn;
    }

    public int getShow_big_extract_notice() {
        return show_big_extract_notice;
    }

    public void setShow_big_extract_notice(int show_big_extract_notice) {
        this.show_big_extract_notice = show_big_extract_notice;
    }

    public String getBig_extract_notice_msg() {
        return big_extract_notice_msg;
    }

    public void setBig_extract_notice_msg(String big_extract_notice_msg) {
        this.big_extract_notice_msg = big_extract_notice_msg;
    }

    public String getBig_extract_notice_btn() {
        return big_extract_notice_btn;
    }

    public void setBig_extract_notice_btn(String big_extract_notice_btn) {
        this.big_extract_notice_btn = big_extract_notice_btn;
    }

    public String getLucky_phone_bg() {
        return lucky_phone_bg;
    }

    public void setLucky_phone_bg(String lucky_phone_bg) {
        this.lucky_phone_bg = lucky_phone_bg;
    }

    public int getLucky_phone_count() {
        return lucky_phone_count;
    }

    public void setLucky_phone_count(int lucky_phone_count) {
        this.lucky_phone_count = lucky_phone_count;
    }

    public String getLucky_phone_msg() {
        return lucky_phone_msg;
    }

    public void setLucky_phone_msg(String lucky_phone_msg) {
        this.lucky_phone_msg = lucky_phone_msg;
    }

    /**
     * Reads the field declared just below. Java allows a field to be declared after the methods
     * that use it, and it still starts as false.
     */
    public boolean isShow_lucky_phone_window() {
        return show_lucky_phone_window;
    }

    public void setShow_lucky_phone_window(boolean show_lucky_phone_window) {
        this.show_lucky_phone_window = show_lucky_phone_window;
    }

    private boolean show_lucky_phone_window;


    /**
     * This field is named show_friends, while its accessors are getShow_friend and setShow_friend.
     * Anything that maps by field name sees show_friends, and anything that maps by bean property
     * sees show_friend.
     */
    private int show_friends;

    public int getLast_level_desc() {
        return last_level_desc;
    }

    public void setLast_level_desc(int last_level_desc) {
        this.last_level_desc = last_level_desc;
    }

    public LuckyDelayTx getLucky_delay_tx() {
        return lucky_delay_tx;
    }

    public void setLucky_delay_tx(LuckyDelayTx lucky_delay_tx) {
        this.lucky_delay_tx = lucky_delay_tx;
    }

    public boolean isLucky_phone() {
        return lucky_phone;
    }

    public void setLucky_phone(boolean lucky_phone) {
        this.lucky_phone = lucky_phone;
    }

    public int getShow_friend() {
        return show_friends;
    }

    /**
     * The parameter name is singular, but it is written into the plural show_friends field.
     */
    public void setShow_friend(int show_friend) {
        this.show_friends = show_friend;
    }


    public DayIcon getDay_icon() {
        return day_icon;
    }

    public void setDay_icon(DayIcon day_icon) {
        this.day_icon = day_icon;
    }


    public int getShow_answer_flag() {
        return show_answer_flag;
    }

    public void setShow_answer_flag(int show_answer_flag) {
        this.show_answer_flag = show_answer_flag;
    }

    public int getShow_sign_flag() {
        return show_sign_flag;
    }

    public void setShow_sign_flag(int show_sign_flag) {
        this.show_sign_flag = show_sign_flag;
    }

    public DescInfo getDesc_info() {
        return desc_info;
    }

    public void setDesc_info(DescInfo desc_info) {
        this.desc_info = desc_info;
    }

    public int getLucky_game_max() {
        return lucky_game_max;
    }

    public void setLucky_game_max(int lucky_game_max) {
        this.lucky_game_max = lucky_game_max;
    }

    public String getLucky_desc() {
        return lucky_desc;
    }

    public void setLucky_desc(String lucky_desc) {
        this.lucky_desc = lucky_desc;
    }

    public List<LuckyLevels> getLucky_levels() {
        return lucky_levels;
    }

    public void setLucky_levels(List<LuckyLevels> lucky_levels) {
        this.lucky_levels = lucky_levels;
    }

    public String getLucky_draw_desc() {
        return lucky_draw_desc;
    }

    public void setLucky_draw_desc(String lucky_draw_desc) {
        this.lucky_draw_desc = lucky_draw_desc;
    }

    public int getLucky_draw_time() {
        return lucky_draw_time;
    }

    public void setLucky_draw_time(int lucky_draw_time) {
        this.lucky_draw_time = lucky_draw_time;
    }

    public int getLucky_extract_level() {
        return lucky_extract_level;
    }

    public void setLucky_extract_level(int lucky_extract_level) {
        this.lucky_extract_level = lucky_extract_level;
    }

    public int getLucky_game_count() {
        return lucky_game_count;
    }

    public void setLucky_game_count(int lucky_game_count) {
        this.lucky_game_count = lucky_game_count;
    }

    public int getShow_novice_draw() {
        return show_novice_draw;
    }

    public void setShow_novice_draw(int show_novice_draw) {
        this.show_novice_draw = show_novice_draw;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public int getInvite_rule() {
        return invite_rule;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getShow_video() {
        return show_video;
    }

    public void setShow_video(int show_video) {
        this.show_video = show_video;
    }

    public void setInvite_rule(int invite_rule) {
        this.invite_rule = invite_rule;
    }

    public InviteData getInvite_data() {
        return invite_data;
    }

    public void setInvite_data(InviteData invite_data) {
        this.invite_data = invite_data;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public int getShow_novice_extract() {
        return show_novice_extract;
    }

    public void setShow_novice_extract(int show_novice_extract) {
        this.show_novice_extract = show_novice_extract;
    }

    public int getEvaluation_rule() {
        return evaluation_rule;
    }

    public void setEvaluation_rule(int evaluation_rule) {
        this.evaluation_rule = evaluation_rule;
    }

    public int getCan_luck_level() {
        return can_luck_level;
    }

    public void setCan_luck_level(int can_luck_level) {
        this.can_luck_level = can_luck_level;
    }

    public int getCan_luck() {
        return can_luck;
    }

    public void setCan_luck(int can_luck) {
        this.can_luck = can_luck;
    }

    public int getNext_luck_level() {
        return next_luck_level;
    }

    public void setNext_luck_level(int next_luck_level) {
        this.next_luck_level = next_luck_level;
    }

    public String getRight_answer() {
        return right_answer;
    }

    public void setRight_answer(String right_answer) {
        this.right_answer = right_answer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNext_extract() {
        return next_extract;
    }

    public void setNext_extract(int next_extract) {
        this.next_extract = next_extract;
    }

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public int getTotal_game_count() {
        return total_game_count;
    }

    public void setTotal_game_count(int total_game_count) {
        this.total_game_count = total_game_count;
    }

    public String getShow_novice_desc() {
        return show_novice_desc;
    }

    public void setShow_novice_desc(String show_novice_desc) {
        this.show_novice_desc = show_novice_desc;
    }

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    public void setAnswer_list(List<AnswerListBean> answer_list) {
        this.answer_list = answer_list;
    }

    /**
     * Builds a one-line summary from only sixteen fields, in an order unlike the declarations. The
     * nested boxes, prize data, scroll messages and most flags are omitted. question_id is printed
     * without quotes although it is a String. A null field prints as null rather than throwing.
     */
    @Override
    public String toString() {

        return "QuestionEntity{" +

                "game_level=" + game_level +

                ", play_url='" + play_url + '\'' +

                ", question_id=" + question_id +

                ", title='" + title + '\'' +

                ", total_game_count=" + total_game_count +

                ", next_extract=" + next_extract +

                ", answer_list=" + answer_list +

                ", right_answer='" + right_answer + '\'' +

                ", can_luck=" + can_luck +

                ", next_luck_level=" + next_luck_level +

                ", can_luck_level=" + can_luck_level +

                ", show_novice_extract=" + show_novice_extract +

                ", invite_rule=" + invite_rule +

                ", invite_url='" + invite_url + '\'' +

                ", invite_data=" + invite_data +

                ", show_novice_desc='" + show_novice_desc + '\'' +

                '}';
    }

    /**
     * One answer choice: an id, its display text and two int style codes. When never set,
     * wrong_mask and viewType are both 0, the first value their comments list, so an unset answer
     * gets the default styling.
     */
    public static class AnswerListBean implements Serializable {

        /**
         * Kept as text, so matching against another id needs equals, not ==.
         */
        private String answer_id;
        private String answer_name;
        private int wrong_mask;//0=返回正常，1=返回的错误答案黄，2=返回的错误答案粉
        private int viewType;//0=普通答案样式，1=竖排答案样式

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getWrong_mask() {
            return wrong_mask;
        }

        public void setWrong_mask(int wrong_mask) {
            this.wrong_mask = wrong_mask;
        }

        public String getAnswer_id() {
            return answer_id;
        }

        public void setAnswer_id(String answer_id) {
            this.answer_id = answer_id;
        }

        public String getAnswer_name() {
            return answer_name;
        }

        public void setAnswer_name(String answer_name) {
            this.answer_name = answer_name;
        }
    }

    /**
     * Invitation panel data: five display strings and two int status codes.
     */
    public static class InviteData implements Serializable {
        /**
         * task_status int 1=已完成。大于0=未完成
         * share_status int 分享按钮入口状态,-1=未分享、2=已分享、3=接龙完成
         * second_title string
         */
        private String second_title;
        private String notice;
        private String icon;
        private String first_title;
        private String button;
        /**
         * Starts at -5 instead of 0. An instance whose task_status is never written reports -5, a
         * value outside the codes listed in the Javadoc above.
         */
        private int task_status = -5;
        /**
         * Has no initializer, unlike task_status, so an unset value is 0. That is none of the
         * share codes listed above.
         */
        private int  share_status;

        public int getTask_status() {
            return task_status;
        }

        public void setTask_status(int task_status) {
            this.task_status = task_status;
        }

        public int getShare_status() {
            return share_status;
        }

        public void setShare_status(int share_status) {
            this.share_status = share_status;
        }

        public String getSecond_title() {
            return second_title;
        }

        public void setSecond_title(String second_title) {
            this.second_title = second_title;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getFirst_title() {
            return first_title;
        }

        public void setFirst_title(String first_title) {
            this.first_title = first_title;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }


        /**
         * The output has no class-name prefix. Inside QuestionEntity's summary it reads as
         * invite_data={task_status=-5, share_status=0, ...} for an instance whose two codes were
         * never set, with each unset string shown as null.
         */
        @Override
        public String toString() {
            return "{" +
                    "task_status=" + task_status +
                    ", share_status=" + share_status +
                    ", second_title='" + second_title + '\'' +
                    ", notice='" + notice + '\'' +
                    ", icon='" + icon + '\'' +
                    ", first_title='" + first_title + '\'' +
                    ", button='" + button + '\'' +
                    '}';
        }
    }

    /**
     * One prize tier: an icon, a level number, a status code and an icon type. Each tier's status
     * is held on its own, so nothing here keeps the statuses of different tiers consistent with
     * one another.
     */
    public static class LuckyLevels implements Serializable {

        private String icon;
        private int level;
        private int status;//是否可抽当前档 0都不亮不可抽。1亮当前不可抽。 2亮 当前可抽  3当前已抽
        /**
         * Starts at -1 rather than 0, so a tier whose icon_type is never written can be told apart
         * from one explicitly set to 0.
         */
        private int icon_type = -1;


        public int getIcon_type() {
            return icon_type;
        }

        public void setIcon_type(int icon_type) {
            this.icon_type = icon_type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * all_count and current_count are Strings, not ints. Arithmetic or comparisons need parsing
     * first, for example with Integer.parseInt, which throws NumberFormatException for null or
     * non-numeric text. crystal, status and wish are ints and need no parsing.
     */
    public static class BlindInfoBean implements Serializable {


        /**
         * {"blind_info":{"name":"超神限时皮肤","icon":"https://www.baidu.com","all_count":"110","current_count":"5","title":"7天签到可获得下一个盲盒","count":"抽中 赵云·没有赵云奥力给 超神皮肤，你的金币X999","status":0}
         * <p>
         * <p>
         * blind_info { //超神皮肤盲盒信息
         * name String //盲盒名称
         * icon String //盲盒封面
         * all_count String //答对题目数
         * current_count String //当前可抽盲盒最大数量
         * title String //弹框提示文案
         * count String //弹框提示的数量文案
         * status int //状态，0=（没盒子，打开盲盒），1=（有盒子，在抽盒子，关闭盲盒）
         * wish int //许愿表中是否有盲盒，0=（没有），1=（有，下一次心愿盲盒为之前心愿盲盒，抽中后之前许愿盲盒消失）
         * crystal int //可获得晶体
         * prefix String //盲盒前缀
         */

        private String name;
        private String icon;
        private String all_count;
        private String current_count;
        private String title;
        private String count;
        private int status;//0=正常，1=新的盲盒，可以打开
        private int wish;//0=正常，1=许愿盲盒，可以打开

        /**
         * An int, so it defaults to 0 when never set, while the neighbouring counts default to
         * null.
         */
        private int crystal;//可获得晶体数
        private String prefix;//盲盒前缀

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public int getCrystal() {
            return crystal;
        }

        public void setCrystal(int crystal) {
            this.crystal = crystal;
        }

        public String getAll_count() {
            return all_count;
        }

        public void setAll_count(String all_count) {
            this.all_count = all_count;
        }

        public String getCurrent_count() {
            return current_count;
        }

        public void setCurrent_count(String current_count) {
            this.current_count = current_count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getWish() {
            return wish;
        }

        public void setWish(int wish) {
            this.wish = wish;
        }
    }

    /**
     * Treasure box progress. need_game_count and win_game_count are ints, so progress such as 1 of
     * 50 in the sample above can be computed directly. status is a separate code, and nothing in
     * this class keeps it consistent with the two counts.
     */
    public static class BoxInfo implements Serializable {

        /**
         * "box_info":{"icon":"https://www.baidu.com","name":"神秘手办盲盒","need_game_count":50,"win_game_count":1,"toast":"未达成条件"}
         * {"status": 0} //0：未达成条件 1：达成条件 2：完成使用
         * box_info { //神秘手办宝箱信息
         * icon String //宝箱封面
         * name String //宝箱名
         * need_game_count int //需要激活的局数
         * win_game_count int //已答对局数
         * toast String //弹框文字
         * status int int  0：未达成条件 1：达成条件 2：已使用  //学皮肤修改
         * <p>
         * is_gte_100 boolean 是否大于100题
         * }
         */

        private String icon;
        private String name;
        private int need_game_count;
        private int win_game_count;
        private String toast;
        private int status;
        /**
         * The getter is named isIs_gte_100 because the field name already begins with is and the
         * bean rule adds another is for booleans.
         */
        private boolean is_gte_100;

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

        public int getNeed_game_count() {
            return need_game_count;
        }

        public void setNeed_game_count(int need_game_count) {
            this.need_game_count = need_game_count;
        }

        public int getWin_game_count() {
            return win_game_count;
        }

        public void setWin_game_count(int win_game_count) {
            this.win_game_count = win_game_count;
        }

        public String getToast() {
            return toast;
        }

        public void setToast(String toast) {
            this.toast = toast;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isIs_gte_100() {
            return is_gte_100;
        }

        public void setIs_gte_100(boolean is_gte_100) {
            this.is_gte_100 = is_gte_100;
        }
    }


    /**
     * Three display strings with plain accessors. Any of them may be null, since no constructor or
     * check sets them.
     */
    public static class DescInfo implements Serializable {

        private String desc_btn;//开启即领取
        private String title;//可提金币，
        private String desc_top;

        public String getDesc_btn() {
            return desc_btn;
        }

        public void setDesc_btn(String desc_btn) {
            this.desc_btn = desc_btn;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc_top() {
            return desc_top;
        }

        public void setDesc_top(String desc_top) {
            this.desc_top = desc_top;
        }
    }


    /**
     * All three bubble values, including tx_cash, are Strings. The amount therefore has to be
     * parsed before any numeric use, and it is shown as whatever text is stored.
     */
    public static class LuckyDelayTx implements Serializable {

        private String button_desc;//气泡按钮
        private String tx_cash;//气泡话费数
        private String tx_desc;//气泡描述

        public String getButton_desc() {
            return button_desc;
        }

        public void setButton_desc(String button_desc) {
            this.button_desc = button_desc;
        }

        public String getTx_cash() {
            return tx_cash;
        }

        public void setTx_cash(String tx_cash) {
            this.tx_cash = tx_cash;
        }

        public String getTx_desc() {
            return tx_desc;
        }

        public void setTx_desc(String tx_desc) {
            this.tx_desc = tx_desc;
        }
    }

    /**
     * icon_status is an int, so a DayIcon whose status was never set reports 0, the first state
     * listed in the Javadoc above. bottom_desc stays null.
     */
    public static class DayIcon implements Serializable {


        /**
         * icon_status int 角标状态 0：没出 1：中间有刻度但是没勾 2：全绿 3：全黄或蓝
         * bottom_desc string
         */

        private int icon_status;
        private String bottom_desc;

        public String getBottom_desc() {
            return bottom_desc;
        }

        public void setBottom_desc(String bottom_desc) {
            this.bottom_desc = bottom_desc;
        }

        public int getIcon_status() {
            return icon_status;
        }

        public void setIcon_status(int icon_status) {
            this.icon_status = icon_status;
        }
    }

    /**
     * type is a String, so the listed codes are matched as text, for example "1".equals(type).
     * Comparing it to an int needs parsing first, and null must be handled.
     */
    public static class ScrollMsgListBean implements Serializable {
        /**
         * head String //头像
         * msg String //信息
         * type String //类型：1=添加好友免答题次数，2=累计排行榜
         */

        private String head;
        private String msg;
        private String type;

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
