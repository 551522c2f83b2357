/*
 * Holds one reward's progress, cash amount and withdrawal settings, filled from a server JSON
 * object by fromJson. fromJson first copies the top-level values, then, when a nested
 * "reward_extract" object exists, copies its withdrawal terms, tip text and two lists of field
 * names. The rest of the class is plain getters and setters over that state. The two list getters
 * hand back the instance's own lists, so edits made by callers change this object. An instance
 * parsed without "reward_extract" keeps null for the nested strings and empty lists.
 */
package com.calbeto.wzking.home.me.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reward progress and withdrawal settings for one reward, built from a server JSON object by
 * fromJson.
 */
public class RewardInfoEntity implements Serializable {
    private int progress; //进度
    private int secend_progress; //补充进度
    private String desc; //描述
    private String cash_num; //奖励金额
    private String type; // 类型
    private int withdraw_type; // 提现类型
    private String extract_type;
    private String withdraw_tips;

    private int level; // 关卡

    private String reject_desc;

    private String clause;   // 协议
    private String clause_url; // 协议Url
    /**
     * These start empty, not null, so their getters return an empty list when the JSON has no such
     * array; fromJson only appends to them.
     */
    private ArrayList<String> mutable_fields = new ArrayList<>();
    private ArrayList<String> need_fields = new ArrayList<>();

    public String getReject_desc() {
        return reject_desc;
    }

    public void setReject_desc(String reject_desc) {
        this.reject_desc = reject_desc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Builds and returns a new instance and leaves the receiver unchanged, so any instance can
     * serve as the parser. Through the opt* calls, missing integer keys read as 0 and missing
     * string keys as "".
     */
    public RewardInfoEntity fromJson(JSONObject jsonObject) {
        try {
            RewardInfoEntity rewardInfo = new RewardInfoEntity();
            rewardInfo.progress = jsonObject.optInt("progress");
            rewardInfo.secend_progress = jsonObject.optInt("secend_progress");
            rewardInfo.desc = jsonObject.optString("desc");
            rewardInfo.cash_num = jsonObject.optString("cash_num");
            rewardInfo.withdraw_type = jsonObject.optInt("withdraw_type");
            rewardInfo.level = jsonObject.optInt("level");
            JSONObject rewardExtract = jsonObject.optJSONObject("reward_extract");
            // Without the nested object the result keeps only the top-level values set above;
            // reject_desc, type, clause, clause_url, withdraw_tips and extract_type stay null.
            if (rewardExtract==null) {
                return rewardInfo;
            }
            rewardInfo.reject_desc = rewardExtract.optString("reject_desc");
            // When the key is absent, a fixed tax notice is stored instead of the empty string.
            rewardInfo.withdraw_tips = rewardExtract.optString("withdraw_tips", "温馨提示：按国家相关规定，您的提现收入将被征收 20%的个人所得税。");
            rewardInfo.type = rewardExtract.optString("type");
            rewardInfo.clause = rewardExtract.optString("clause");
            rewardInfo.clause_url = rewardExtract.optString("clause_url");
            // Unlike the other keys this uses getString, so a missing "extract_type" throws. The
            // catch below swallows it, and the call returns null rather than the partly filled
            // object.
            rewardInfo.extract_type = rewardExtract.getString("extract_type");
            JSONArray mutableFields = rewardExtract.optJSONArray("mutable_fields");
            if (mutableFields != null) {
                for (int i = 0; i < mutableFields.length(); i++) {
                    // Each element is stored as its toString text, so a JSON number 5 is kept as
                    // "5".
                    rewardInfo.mutable_fields.add(mutableFields.get(i).toString());
                }
            }
            JSONArray needFields = rewardExtract.optJSONArray("need_fields");
            if (needFields != null) {
                for (int i = 0; i < needFields.length(); i++) {
                    rewardInfo.need_fields.add(needFields.get(i).toString());
                }
            }
            return rewardInfo;
        } catch (Exception e) {

        }
        // Reached only when parsing threw, so callers must handle a null result.
        return null;
    }


    public ArrayList<String> getMutable_fields() {
        return mutable_fields;
    }

    public void setMutable_fields(ArrayList<String> mutable_fields) {
        this.mutable_fields = mutable_fields;
    }

    public String getClause_url() {
        return clause_url;
    }

    public void setClause_url(String clause_url) {
        this.clause_url = clause_url;
    }

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    public ArrayList<String> getNeed_fields() {
        return need_fields;
    }

    public void setNeed_fields(ArrayList<String> need_fields) {
        this.need_fields = need_fields;
    }

    public String getWithdraw_tips() {
        return withdraw_tips;
    }

    public void setWithdraw_tips(String withdraw_tips) {
        this.withdraw_tips = withdraw_tips;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCash_num() {
        return cash_num;
    }

    public void setCash_num(String cash_num) {
        this.cash_num = cash_num;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecend_progress() {
        return secend_progress;
    }

    public void setSecend_progress(int secend_progress) {
        this.secend_progress = secend_progress;
    }


    public int getWithdraw_type() {
        return withdraw_type;
    }

    public void setWithdraw_type(int withdraw_type) {
        this.withdraw_type = withdraw_type;
    }

    public String getExtract_type() {
        return extract_type;
    }

    public void setExtract_type(String extract_type) {
        this.extract_type = extract_type;
    }
}
