/*
 * Holds a response as plain Serializable beans: an int code, a message, an encrypt flag and a
 * DataBean payload, whose task, sign-in, award and fragment sections are nested static classes.
 * There is no logic: every private field has a getter and setter that only read or assign it, so
 * whatever fills the object decides every value and nothing is checked. Fields never set keep Java
 * defaults, so lists and sub-objects read null rather than empty, numbers read 0 and booleans
 * false. AwardListBean declares its own nested DescInfoBean, distinct from DataBean's, so the two
 * desc_info fields hold different types.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Envelope: the code and message sit beside the payload, so a caller can read code before touching
 * data, which stays null when never set.
 */
public class ExchangeEntry implements Serializable {
    /**
     * An unset code reads 0, the same as an explicit 0, so this field alone cannot show whether
     * the value was supplied.
     */
    private int code;
    private DataBean data;
    /**
     * Only stored and returned; nothing in these classes decrypts anything or branches on this
     * flag, so any handling of an encrypted payload is up to the code that fills or reads the
     * object.
     */
    private boolean encrypt;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns null until setData is called, so every section lookup such as
     * getData().getAward_list() needs a null check on data first.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Payload container with eleven independent sections; any of them may be null, and a list
     * section may be null rather than empty, so each one needs its own check before use.
     */
    public static class DataBean implements Serializable {
        private List<NoviceTaskBean> novice_task;
        /**
         * award_list and wn_award_list share AwardListBean as their element type, so one loop or
         * adapter can handle either, but they are set and read separately and nothing keeps them
         * in step.
         */
        private List<AwardListBean> award_list;
        private List<AwardListBean> wn_award_list;
        private List<PostExchangeBean> post_exchange;
        /**
         * Typed as DataBean.DescInfoBean, the smaller class with counts and texts;
         * AwardListBean.desc_info has the same simple name but is a different class with more
         * fields.
         */
        private DescInfoBean desc_info;
        /**
         * sign_in_data (SignInData) and sign_in_task (SignInTaskBean) are separate sections with
         * unrelated types; setting one leaves the other null.
         */
        private SignInData sign_in_data;
        private SignInTaskBean sign_in_task;
        private CommonInfoBean common_info;
        private FragmentTaskBean fragment_task;
        private GuessFragmentBean guess_fragment;
        private WnFragmentBean wn_fragment;

        public CommonInfoBean getCommon_info() {
            return common_info;
        }

        public void setCommon_info(CommonInfoBean common_info) {
            this.common_info = common_info;
        }

        public FragmentTaskBean getFragment_task() {
            return fragment_task;
        }

        public void setFragment_task(FragmentTaskBean fragment_task) {
            this.fragment_task = fragment_task;
        }

        public GuessFragmentBean getGuess_fragment() {
            return guess_fragment;
        }

        public void setGuess_fragment(GuessFragmentBean guess_fragment) {
            this.guess_fragment = guess_fragment;
        }

        public SignInTaskBean getSign_in_task() {
            return sign_in_task;
        }

        public void setSign_in_task(SignInTaskBean sign_in_task) {
            this.sign_in_task = sign_in_task;
        }

        public WnFragmentBean getWn_fragment() {
            return wn_fragment;
        }

        public void setWn_fragment(WnFragmentBean wn_fragment) {
            this.wn_fragment = wn_fragment;
        }

        public List<AwardListBean> getAward_list() {
            return award_list;
        }

        /**
         * Stores the caller's list reference without copying, so later changes to that list show
         * through here; the other list setters behave the same way.
         */
        public void setAward_list(List<AwardListBean> award_list) {
            this.award_list = award_list;
        }

        public List<NoviceTaskBean> getNovice_task() {
            return novice_task;
        }

        public void setNovice_task(List<NoviceTaskBean> novice_task) {
            this.novice_task = novice_task;
        }

        public List<PostExchangeBean> getPost_exchange() {
            return post_exchange;
        }

        public void setPost_exchange(List<PostExchangeBean> post_exchange) {
            this.post_exchange = post_exchange;
        }

        public SignInData getSign_in_data() {
            return sign_in_data;
        }

        public void setSign_in_data(SignInData sign_in_data) {
            this.sign_in_data = sign_in_data;
        }

        public List<AwardListBean> getWn_award_list() {
            return wn_award_list;
        }

        public void setWn_award_list(List<AwardListBean> wn_award_list) {
            this.wn_award_list = wn_award_list;
        }

        public DescInfoBean getDesc_info() {
            return desc_info;
        }

        public void setDesc_info(DescInfoBean desc_info) {
            this.desc_info = desc_info;
        }


        /**
         * Fragment task section: display texts, a button label, an ad type, a long countdown and a
         * limit flag, all set independently of each other.
         */
        public static class FragmentTaskBean implements Serializable {
            private String  desc;
            /**
             * A long, so large countdown values fit without int overflow; the class fixes no unit,
             * and an unset value reads 0.
             */
            private long  count_down;
            private String  icon;
            private String  title;
            private String  toast_desc;
            /**
             * Its accessors are isIs_limit and setIs_limit; bean introspection drops the "is"
             * prefix and lowercases the first letter, so "Is_limit" maps back to property
             * is_limit, matching the field name.
             */
            private boolean is_limit;
            private String  btn;

            /**
             * 碎片任务获取广告类型
             */
            private String ad_type;

            public String getBtn() {
                return btn;
            }

            public void setBtn(String btn) {
                this.btn = btn;
            }

            public long getCount_down() {
                return count_down;
            }

            public void setCount_down(long count_down) {
                this.count_down = count_down;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public boolean isIs_limit() {
                return is_limit;
            }

            public void setIs_limit(boolean is_limit) {
                this.is_limit = is_limit;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getToast_desc() {
                return toast_desc;
            }

            public void setToast_desc(String toast_desc) {
                this.toast_desc = toast_desc;
            }

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }
        }

        /**
         * Same ad_type and desc pair as the other sections, plus two button labels, a balance kept
         * as text and an int can_watch_video value.
         */
        public static class WnFragmentBean implements Serializable {
            private String ad_type;
            private String desc;  //描述
            private String left_btn;   //左侧
            private String right_btn;    //右侧
            /**
             * The balance is a String, so any arithmetic needs parsing by the caller; a null or
             * non-numeric value is stored as given.
             */
            private String wn_fragment_balance;
            /**
             * An int rather than a boolean; this class attaches no meaning to particular values,
             * and unset reads 0.
             */
            private int can_watch_video;

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getLeft_btn() {
                return left_btn;
            }

            public void setLeft_btn(String left_btn) {
                this.left_btn = left_btn;
            }

            public String getRight_btn() {
                return right_btn;
            }

            public void setRight_btn(String right_btn) {
                this.right_btn = right_btn;
            }

            public String getWn_fragment_balance() {
                return wn_fragment_balance;
            }

            public void setWn_fragment_balance(String wn_fragment_balance) {
                this.wn_fragment_balance = wn_fragment_balance;
            }

            public int getCan_watch_video() {
                return can_watch_video;
            }

            public void setCan_watch_video(int can_watch_video) {
                this.can_watch_video = can_watch_video;
            }
        }


        /**
         * Holds only four display strings; award_count is text, so a caller wanting a number must
         * parse it.
         */
        public static class GuessFragmentBean implements Serializable {

            private String bottom_desc;
            private String award_count;
            private String desc;
            private String btn_desc;

            public String getAward_count() {
                return award_count;
            }

            public void setAward_count(String award_count) {
                this.award_count = award_count;
            }

            public String getBottom_desc() {
                return bottom_desc;
            }

            public void setBottom_desc(String bottom_desc) {
                this.bottom_desc = bottom_desc;
            }

            public String getBtn_desc() {
                return btn_desc;
            }

            public void setBtn_desc(String btn_desc) {
                this.btn_desc = btn_desc;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * Shared info section: three description lines, title, icon, toast, an int status, a
         * double ratio, an int pack_flag and the skin_li list.
         */
        public static class CommonInfoBean implements Serializable {
            private String icon;
            private String desc_bottom;
            private String desc_top;
            private String desc_middle;
            /**
             * The class defines no status codes; any int is accepted and unset reads 0.
             */
            private int status;
            private String title;
            private String toast;
            /**
             * A double with default 0.0 and no bounds check, so a caller that divides by it or
             * shows it as a percentage must handle 0 and out-of-range values.
             */
            private double ratio;
            private List<SkinLiBean> skin_li; //装扮
            /**
             * Plain int flag with no accepted range enforced; 0 when not set.
             */
            private int pack_flag;


            public int getPack_flag() {
                return pack_flag;
            }

            public void setPack_flag(int pack_flag) {
                this.pack_flag = pack_flag;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getToast() {
                return toast;
            }

            public void setToast(String toast) {
                this.toast = toast;
            }


            public double getRatio() {
                return ratio;
            }

            public void setRatio(double ratio) {
                this.ratio = ratio;
            }

            public String getDesc_bottom() {
                return desc_bottom;
            }

            public void setDesc_bottom(String desc_bottom) {
                this.desc_bottom = desc_bottom;
            }

            public String getDesc_middle() {
                return desc_middle;
            }

            public void setDesc_middle(String desc_middle) {
                this.desc_middle = desc_middle;
            }

            public String getDesc_top() {
                return desc_top;
            }

            public void setDesc_top(String desc_top) {
                this.desc_top = desc_top;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public List<SkinLiBean> getSkin_li() {
                return skin_li;
            }

            /**
             * Keeps the passed list as is; null clears the skin list, so readers of getSkin_li
             * must handle null as well as an empty list.
             */
            public void setSkin_li(List<SkinLiBean> skin_li) {
                this.skin_li = skin_li;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * One entry of CommonInfoBean.skin_li: text fields plus two boolean flags that default to
         * false.
         */
        public static class SkinLiBean implements Serializable {
            private String toast;
            private String intro;
            private String icon;
            private boolean is_add;
            private boolean is_favor;
            private String name;

            public String getToast() {
                return toast;
            }

            public void setToast(String toast) {
                this.toast = toast;
            }

            /**
             * The accessor pair is named Instro while the field is intro, so bean introspection
             * reports property instro; a mapper that binds fields directly uses intro instead, and
             * renaming either side changes which name matches.
             */
            public String getInstro() {
                return intro;
            }

            public void setInstro(String intro) {
                this.intro = intro;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            /**
             * isIs_add maps to bean property is_add by the same prefix rule as isIs_limit, and
             * isIs_favor below maps to is_favor.
             */
            public boolean isIs_add() {
                return is_add;
            }

            public void setIs_add(boolean is_add) {
                this.is_add = is_add;
            }

            public boolean isIs_favor() {
                return is_favor;
            }

            public void setIs_favor(boolean is_favor) {
                this.is_favor = is_favor;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * The novice flag here is a boolean, while AwardListBean.is_novice is an int, so the two
         * cannot be compared or assigned directly.
         */
        public static class SignInData implements Serializable {  //签到 数据

            /**
             * The award is text; whatever amount it names is not parsed here.
             */
            private String award;
            private String desc;
            private boolean is_novice;   //true 新手 false 老手
            private String ad_type;

            public String getAward() {
                return award;
            }

            public void setAward(String award) {
                this.award = award;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public boolean isIs_novice() {
                return is_novice;
            }

            public void setIs_novice(boolean is_novice) {
                this.is_novice = is_novice;
            }

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }
        }


        /**
         * The four int counts are independent values; nothing here compares login_days_count with
         * need_login_days_count or win_game_count with need_win_game_count, so any progress check
         * is done by the caller.
         */
        public static class DescInfoBean implements Serializable {
            private int win_game_count;
            private int need_login_days_count;
            private int need_win_game_count;
            private int login_days_count;
            private String desc_middle;
            private String desc_top;
            private String desc_bottom;
            private String desc_btn;
            private String desc;

            /**
             * One more display string beside the desc_* texts; null when not supplied.
             */
            private String limit_toast;

            public String getLimit_toast() {
                return limit_toast;
            }

            public void setLimit_toast(String limit_toast) {
                this.limit_toast = limit_toast;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getDesc_bottom() {
                return desc_bottom;
            }

            public void setDesc_bottom(String desc_bottom) {
                this.desc_bottom = desc_bottom;
            }

            public String getDesc_btn() {
                return desc_btn;
            }

            public void setDesc_btn(String desc_btn) {
                this.desc_btn = desc_btn;
            }

            public String getDesc_middle() {
                return desc_middle;
            }

            public void setDesc_middle(String desc_middle) {
                this.desc_middle = desc_middle;
            }

            public String getDesc_top() {
                return desc_top;
            }

            public void setDesc_top(String desc_top) {
                this.desc_top = desc_top;
            }

            public int getLogin_days_count() {
                return login_days_count;
            }

            public void setLogin_days_count(int login_days_count) {
                this.login_days_count = login_days_count;
            }

            public int getNeed_login_days_count() {
                return need_login_days_count;
            }

            public void setNeed_login_days_count(int need_login_days_count) {
                this.need_login_days_count = need_login_days_count;
            }

            public int getNeed_win_game_count() {
                return need_win_game_count;
            }

            public void setNeed_win_game_count(int need_win_game_count) {
                this.need_win_game_count = need_win_game_count;
            }

            public int getWin_game_count() {
                return win_game_count;
            }

            public void setWin_game_count(int win_game_count) {
                this.win_game_count = win_game_count;
            }
        }

        /**
         * signed_day and sign_list are set independently; nothing ties signed_day to the list
         * length or to any entry's index.
         */
        public static class SignInTaskBean implements Serializable {
            private int signed_day;
            private List<SignListBean> sign_list;

            public int getSigned_day() {
                return signed_day;
            }

            public void setSigned_day(int signed_day) {
                this.signed_day = signed_day;
            }

            public List<SignListBean> getSign_list() {
                return sign_list;
            }

            public void setSign_list(List<SignListBean> sign_list) {
                this.sign_list = sign_list;
            }

            /**
             * One entry of sign_list; desc is declared above the other fields, which changes
             * nothing, since field order has no effect on the accessors.
             */
            public static class SignListBean implements Serializable {
                private String desc;

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                /**
                 * index and status are plain ints with no range check; an entry's position in
                 * sign_list and its index value can differ, since nothing sets one from the other.
                 */
                private int index;
                private int status;
                private String icon;
                private String ad_type;

                public String getAd_type() {
                    return ad_type;
                }

                public void setAd_type(String ad_type) {
                    this.ad_type = ad_type;
                }

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }
            }
        }


        /**
         * Just a desc and icon pair; post_exchange holds a list of these.
         */
        public static class PostExchangeBean implements Serializable {
            private String desc;
            private String icon;

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }

        /**
         * Shares the long count_down and is_limit pair with FragmentTaskBean and adds a String id
         * and ad_type, but the two classes are unrelated types.
         */
        public static class NoviceTaskBean implements Serializable {
            private String ad_type;
            private String desc;
            private String icon;
            /**
             * The id is kept as a String, so ids compare with equals, not ==, and leading zeros
             * are kept.
             */
            private String id;
            private long count_down;
            private boolean  is_limit;

            public String getAd_type() {
                return ad_type;
            }

            public void setAd_type(String ad_type) {
                this.ad_type = ad_type;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public long getCount_down() {
                return count_down;
            }

            public void setCount_down(long count_down) {
                this.count_down = count_down;
            }

            public boolean isIs_limit() {
                return is_limit;
            }

            public void setIs_limit(boolean is_limit) {
                this.is_limit = is_limit;
            }
        }

        /**
         * One award entry, used for both award_list and wn_award_list: identity and display texts,
         * fragment counts, an amount, a selection flag and two nested detail objects.
         */
        public static class AwardListBean implements Serializable {
            /**
             * An int here, unlike SignInData's boolean is_novice; the class gives no meaning to
             * particular values, and unset reads 0.
             */
            private int is_novice;
            private String id;
            private String icon;
            private String extract_type;
            /**
             * A String here, while SkinLiBean.is_favor is a boolean, so one cannot be assigned to
             * the other without conversion.
             */
            private String is_favor;
            private String title;
            private String label;
            /**
             * Both fragment counts are Strings; a caller comparing them must parse first, since
             * string order puts "10" before "3".
             */
            private String all_fragment;
            private String fragment;
            /**
             * A double, so decimal sums can pick up binary rounding, for example 0.1 + 0.2 gives
             * 0.30000000000000004; formatting for display is up to the caller.
             */
            private double amount;

            /**
             * The simple name DescInfoBean resolves here to AwardListBean.DescInfoBean, the nested
             * class below, and not to DataBean.DescInfoBean.
             */
            private DescInfoBean desc_info;
            /**
             * The only field outside the snake_case scheme; its accessors isSelect and setSelect
             * expose it as bean property select, and it starts false, so nothing is selected until
             * setSelect(true) is called.
             */
            private boolean isSelect;

            /**
             * Points to DataBean.LevelInfoDetailBean; null when not supplied.
             */
            private LevelInfoDetailBean level_info_detail;



            public String getIs_favor() {
                return is_favor;
            }

            public void setIs_favor(String is_favor) {
                this.is_favor = is_favor;
            }

            public String getAll_fragment() {
                return all_fragment;
            }

            public void setAll_fragment(String all_fragment) {
                this.all_fragment = all_fragment;
            }

            public String getFragment() {
                return fragment;
            }

            public void setFragment(String fragment) {
                this.fragment = fragment;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public int getIs_novice() {
                return is_novice;
            }

            public void setIs_novice(int is_novice) {
                this.is_novice = is_novice;
            }

            public String getExtract_type() {
                return extract_type;
            }

            public void setExtract_type(String extract_type) {
                this.extract_type = extract_type;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public DescInfoBean getDesc_info() {
                return desc_info;
            }

            public void setDesc_info(DescInfoBean desc_info) {
                this.desc_info = desc_info;
            }

            public LevelInfoDetailBean getLevel_info_detail() {
                return level_info_detail;
            }

            public void setLevel_info_detail(LevelInfoDetailBean level_info_detail) {
                this.level_info_detail = level_info_detail;
            }

            /**
             * Declares every field of DataBean.DescInfoBean plus expire_time, can_exchange, toast,
             * icon, ratio, desc_skin and desc_title; the two classes are unrelated, so one cannot
             * be assigned to the other.
             */
            public static class DescInfoBean implements Serializable {

                /**
                 * An int, so values stop at 2147483647; the class fixes no unit, and unset reads
                 * 0.
                 */
                private int expire_time;
                private String desc_middle;
                private String desc_top;
                private String desc_bottom;
                private String desc_btn;
                private String desc;

                /**
                 * Reached through getIs_exchange and setIs_exchange, so bean introspection names
                 * this property is_exchange while the field is can_exchange; code binding by field
                 * and code binding by accessor see different names.
                 */
                private int can_exchange;
                private String toast;
                private String icon;
                private double ratio;
                private int need_login_days_count;
                private int win_game_count;
                private String desc_skin;
                private String desc_title;
                private String limit_toast;

                public String getLimit_toast() {
                    return limit_toast;
                }

                public void setLimit_toast(String limit_toast) {
                    this.limit_toast = limit_toast;
                }

                public int getExpire_time() {
                    return expire_time;
                }

                public void setExpire_time(int expire_time) {
                    this.expire_time = expire_time;
                }

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public String getDesc_bottom() {
                    return desc_bottom;
                }

                public void setDesc_bottom(String desc_bottom) {
                    this.desc_bottom = desc_bottom;
                }

                public String getDesc_btn() {
                    return desc_btn;
                }

                public void setDesc_btn(String desc_btn) {
                    this.desc_btn = desc_btn;
                }

                public String getDesc_middle() {
                    return desc_middle;
                }

                public void setDesc_middle(String desc_middle) {
                    this.desc_middle = desc_middle;
                }

                public String getDesc_top() {
                    return desc_top;
                }

                public void setDesc_top(String desc_top) {
                    this.desc_top = desc_top;
                }

                public int getLogin_days_count() {
                    return login_days_count;
                }

                public void setLogin_days_count(int login_days_count) {
                    this.login_days_count = login_days_count;
                }

                public int getNeed_login_days_count() {
                    return need_login_days_count;
                }

                public void setNeed_login_days_count(int need_login_days_count) {
                    this.need_login_days_count = need_login_days_count;
                }

                /**
                 * An ordinary instance field despite sitting between accessors; its place in the
                 * class has no effect, and the same holds for need_win_game_count below.
                 */
                private int login_days_count;

                public int getNeed_win_game_count() {
                    return need_win_game_count;
                }

                public void setNeed_win_game_count(int need_win_game_count) {
                    this.need_win_game_count = need_win_game_count;
                }

                public int getWin_game_count() {
                    return win_game_count;
                }

                public void setWin_game_count(int win_game_count) {
                    this.win_game_count = win_game_count;
                }

                private int need_win_game_count;

                public String getDesc_skin() {
                    return desc_skin;
                }

                public void setDesc_skin(String desc_skin) {
                    this.desc_skin = desc_skin;
                }

                public String getDesc_title() {
                    return desc_title;
                }

                public void setDesc_title(String desc_title) {
                    this.desc_title = desc_title;
                }

                public int getIs_exchange() {
                    return can_exchange;
                }

                public void setIs_exchange(int can_exchange) {
                    this.can_exchange = can_exchange;
                }

                public String getToast() {
                    return toast;
                }

                public void setToast(String toast) {
                    this.toast = toast;
                }

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public double getRatio() {
                    return ratio;
                }

                public void setRatio(double ratio) {
                    this.ratio = ratio;
                }
            }
        }

        /**
         * Declared directly in DataBean, not inside AwardListBean, and used in this file by
         * AwardListBean.level_info_detail.
         */
        public static class LevelInfoDetailBean implements Serializable {
            /**
             * Rows of name and desc texts; null when unset, so check before iterating.
             */
            private List<DetailsListBean> details_list;
            private String desc_exchange;

            public List<DetailsListBean> getDetails_list() {
                return details_list;
            }

            public void setDetails_list(List<DetailsListBean> details_list) {
                this.details_list = details_list;
            }

            public String getDesc_exchange() {
                return desc_exchange;
            }

            public void setDesc_exchange(String desc_exchange) {
                this.desc_exchange = desc_exchange;
            }
        }

        /**
         * One name and desc row of LevelInfoDetailBean.details_list, with no other fields.
         */
        public static class DetailsListBean implements Serializable {
            private String desc;
            private String name;

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
