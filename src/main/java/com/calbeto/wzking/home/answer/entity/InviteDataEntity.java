/*
 * Holds invite data typed as QuestionEntity's nested InviteData, plus an int rule and a URL
 * string, through plain get and set pairs with no checks, so unset fields read null or 0.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

public class InviteDataEntity implements Serializable {
    private QuestionEntity.InviteData invite_data;
    private int invite_rule;
    private String invite_url;

    public QuestionEntity.InviteData getInvite_data() {
        return invite_data;
    }

    public void setInvite_data(QuestionEntity.InviteData invite_data) {
        this.invite_data = invite_data;
    }

    public int getInvite_rule() {
        return invite_rule;
    }

    public void setInvite_rule(int invite_rule) {
        this.invite_rule = invite_rule;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }
}
