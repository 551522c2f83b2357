/*
 * Holds one withdrawal option as sent by the server: a denomination with its status, tip and
 * agreement texts, verification and display flags, and two lists of field names. fromJson writes
 * the parsed values into the instance it is called on and returns that same instance, or returns
 * null when parsing throws. Getters then expose the values, and the list getters return the
 * instance's own lists. Several getters read the same data under two names: getCashNum and
 * getDenomination both return denomination, and withdraw_tips2 and tips_url are read from the same
 * keys as clause and clause_url.
 */
package com.calbeto.wzking.home.me.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawItemData implements Serializable {
    private double denomination;//提现金额数
    private String clause;
    private String clause_url;
    private String reject_desc; //状态描述
    private String reject_flag; //状态文字
    private String desc; //描述
    private String tips;
    private String status; // //任务状态
    private String tx_type; //提现类型
    private String box_tx_type;
    private String extract_type;
    private int show_unlimited_guide;
    private String game_level;
    private int expire_time;
    private String title;
    private String withdraw_tips;
    private String type;
    private String exclude_channel;
    private String cash_back_desc;
    private String cash_back_desc_2;
    /**
     * These four start with defaults, but fromJson overwrites them with opt* results, which give
     * false and "" when the keys are missing.
     */
    private boolean is_extract = false;
    private boolean show_extract_result = false;
    private String extract_money = "";
    private String extract_desc = "";

    private boolean is_need_verify;

    private String withdraw_tips2;
    private String tips_url;
    private String extract_title;

    private String config;
    private boolean show_et_name;

    /**
     * Created once per instance and never cleared, so each fromJson call on the same object
     * appends to them again.
     */
    private ArrayList<String> mutable_fields = new ArrayList<>();
    private ArrayList<String> need_fields = new ArrayList<>();

    private String tag;

    /**
     * Fills this object in place instead of building a new one. Missing string keys become "",
     * missing ints 0 and missing booleans false.
     */
    public WithdrawItemData fromJson(JSONObject jsonObject) {
        try {
            WithdrawItemData item = this;
            // getDouble is the one strict read. A missing or non-numeric "denomination" throws
            // before any field is touched, and the method returns null with this object as it was.
            item.denomination = jsonObject.getDouble("denomination");
            item.clause = jsonObject.optString("clause");
            item.clause_url = jsonObject.optString("clause_url");
            item.reject_desc = jsonObject.optString("reject_desc");
            item.reject_flag = jsonObject.optString("reject_flag");
            item.game_level = jsonObject.optString("game_level");
            item.desc = jsonObject.optString("desc");
            item.tips = jsonObject.optString("tips");
            item.status = jsonObject.optString("status");
            item.tx_type = jsonObject.optString("tx_type");
            item.extract_type = jsonObject.optString("extract_type");
            item.show_unlimited_guide = jsonObject.optInt("show_unlimited_guide");
            item.box_tx_type = jsonObject.optString("box_tx_type");
            item.title = jsonObject.optString("title");
            // Falls back to a fixed tax notice when the key is absent.
            item.withdraw_tips = jsonObject.optString("withdraw_tips", "温馨提示：按国家相关规定，您的提现收入将被征收 20%的个人所得税。");
            item.type = jsonObject.optString("type");
            item.exclude_channel = jsonObject.optString("exclude_channel");
            item.cash_back_desc = jsonObject.optString("cash_back_desc");
            item.cash_back_desc_2 = jsonObject.optString("cash_back_desc_2");
            item.is_extract = jsonObject.optBoolean("is_extract");
            item.show_extract_result = jsonObject.optBoolean("show_extract_result");
            item.extract_money = jsonObject.optString("extract_money");
            item.extract_desc = jsonObject.optString("extract_desc");
            // The flag is read from the key "is_verfiy_id"; a missing key gives false.
            item.is_need_verify = jsonObject.optBoolean("is_verfiy_id", false);
            // These read "clause" and "clause_url" again, so after parsing withdraw_tips2 equals
            // clause and tips_url equals clause_url.
            item.withdraw_tips2 = jsonObject.optString("clause");
            item.tips_url = jsonObject.optString("clause_url");
            item.extract_title = jsonObject.optString("desc_title");
            // config comes from "discriminate_plan" and show_et_name from "enter_name", so these
            // field names do not match their JSON keys.
            item.config = jsonObject.optString("discriminate_plan");
            item.show_et_name = jsonObject.optBoolean("enter_name", false);
            item.expire_time = jsonObject.optInt("expire_time");
            item.tag = jsonObject.optString("tag");
            // Reads "extract_type" a second time and gets the same value as the earlier read, so
            // the field ends unchanged.
            item.extract_type = jsonObject.optString("extract_type");
            JSONArray mutableFields = jsonObject.optJSONArray("mutable_fields");
            if (mutableFields != null) {
                for (int i = 0; i < mutableFields.length(); i++) {
                    // Elements are stored as their toString text, so a JSON number 5 becomes "5".
                    item.mutable_fields.add(mutableFields.get(i).toString());
                }
            }
            JSONArray needFields = jsonObject.optJSONArray("need_fields");
            if (needFields != null) {
                for (int i = 0; i < needFields.length(); i++) {
                    item.need_fields.add(needFields.get(i).toString());
                }
            }
            return item;
        } catch (Exception e) {

        }
        // Reached only after an exception, so callers get null and must check for it.
        return null;
    }

    public String getGame_level() {
        return game_level;
    }

    public void setGame_level(String game_level) {
        this.game_level = game_level;
    }

    public int getShow_unlimited_guide() {
        return show_unlimited_guide;
    }

    public void setShow_unlimited_guide(int show_unlimited_guide) {
        this.show_unlimited_guide = show_unlimited_guide;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public String getBox_tx_type() {
        return box_tx_type;
    }

    public void setBox_tx_type(String box_tx_type) {
        this.box_tx_type = box_tx_type;
    }

    public String getTx_type() {
        return tx_type;
    }

    public void setTx_type(String tx_type) {
        this.tx_type = tx_type;
    }

    /**
     * Returns the same value as getDenomination under a second name.
     */
    public double getCashNum() {
        return denomination;
    }

    public double getDenomination() {
        return denomination;
    }

    public String getReject_desc() {
        return reject_desc;
    }

    public String getReject_flag() {
        return reject_flag;
    }

    public void setReject_flag(String reject_flag) {
        this.reject_flag = reject_flag;
    }

    public String getDesc() {
        return desc;
    }

    public String getTips() {
        return tips;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getWithdraw_tips() {
        return withdraw_tips;
    }

    public String getType() {
        return type;
    }

    public String getExclude_channel() {
        return exclude_channel;
    }

    public String getCash_back_desc() {
        return cash_back_desc;
    }

    public String getCash_back_desc_2() {
        return cash_back_desc_2;
    }

    public boolean isIs_extract() {
        return is_extract;
    }

    public boolean isShow_extract_result() {
        return show_extract_result;
    }

    public String getExtract_money() {
        return extract_money;
    }

    public String getExtract_title() {
        return extract_title;
    }

    public String getExtract_desc() {
        return extract_desc;
    }

    public boolean isIs_need_verify() {
        return is_need_verify;
    }

    public String getWithdraw_tips2() {
        return withdraw_tips2;
    }

    public String getTips_url() {
        return tips_url;
    }

    public String getConfig() {
        return config;
    }

    public boolean isShow_et_name() {
        return show_et_name;
    }

    public ArrayList<String> getMutable_fields() {
        return mutable_fields;
    }

    public ArrayList<String> getNeed_fields() {
        return need_fields;
    }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public String getExtract_type() {
        return extract_type;
    }

    public void setExtract_type(String extract_type) {
        this.extract_type = extract_type;
    }

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    public String getClause_url() {
        return clause_url;
    }

    public void setClause_url(String clause_url) {
        this.clause_url = clause_url;
    }
}
