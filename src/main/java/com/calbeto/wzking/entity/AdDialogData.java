/*
 * Serializable holder for the settings of an ad dialog: a type code, a list of button entries, and
 * game, title and message text, each reached through plain get and set accessors with no
 * validation or defaults beyond Java's zero and null.
 */
package com.calbeto.wzking.entity;

import java.io.Serializable;
import java.util.List;

public class AdDialogData implements Serializable {

    private int dialogType;
    /**
     * Entries are typed as Object, so each reader must cast a button entry itself; the getter
     * hands back the stored list itself.
     */
    private List<Object> pBtnsInfo;
    private String strGameGetInfo;
    private String strTitleInfo;
    private String strMessageInfo;

    public String getStrGameGetInfo() {
        return strGameGetInfo;
    }

    public void setStrGameGetInfo(String strGameGetInfo) {
        this.strGameGetInfo = strGameGetInfo;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getStrTitleInfo() {
        return strTitleInfo;
    }

    public void setStrTitleInfo(String strTitleInfo) {
        this.strTitleInfo = strTitleInfo;
    }

    public String getStrMessageInfo() {
        return strMessageInfo;
    }

    public void setStrMessageInfo(String strMessageInfo) {
        this.strMessageInfo = strMessageInfo;
    }

    public List<Object> getPBtnsInfo() {
        return pBtnsInfo;
    }

    public void setPBtnsInfo(List<Object> pBtnsInfo) {
        this.pBtnsInfo = pBtnsInfo;
    }

}
