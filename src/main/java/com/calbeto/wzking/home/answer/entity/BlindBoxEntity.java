/*
 * Models a response envelope read through Gson: @SerializedName binds each field to the JSON key
 * named in the annotation, giving code, encrypt, message and a data payload. The payload holds a
 * list of items plus a status flag and a name; each item carries strings for id, icon, name and
 * probability and an int select status. Only the envelope fields and each item's selectStatus and
 * flag have setters; the payload is read-only through its methods.
 */
package com.calbeto.wzking.home.answer.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BlindBoxEntity implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private BlindPoolInfo data;

    /**
     * code is a primitive int exposed as Integer: getCode autoboxes, and setCode(null) throws
     * NullPointerException while unboxing.
     */
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }



    public BlindPoolInfo getData() {
        return data;
    }

    @SerializedName("encrypt")
    private boolean encrypt;

    @SerializedName("message")
    private String message;

    public void setData(BlindPoolInfo data) {
        this.data = data;
    }

    public boolean getEncrypt() {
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
     * Like the outer class, this type and BlindPoolItem implement Serializable, so a filled
     * BlindBoxEntity can be Java-serialized.
     */
    public static class BlindPoolInfo implements Serializable {

        /**
         * A key absent from the JSON leaves its field at the Java default, so blindPool may be
         * null rather than an empty list.
         */
        @SerializedName("blind_pool")
        private List<BlindPoolItem> blindPool;

        @SerializedName("info_status")
        private boolean infoStatus;

        @SerializedName("level_name")
        private String levelName;

        public List<BlindPoolItem> getBlindPool() {
            return blindPool;
        }

        public boolean getInfoStatus() {
            return infoStatus;
        }

        public String getLevelName() {
            return levelName;
        }

        public static class BlindPoolItem implements Serializable {

            @SerializedName("_id")
            private String itemId;

            @SerializedName("icon")
            private String icon;

            @SerializedName("name")
            private String name;

            @SerializedName("probability")
            private String probability;

            @SerializedName("select_status")
            private int selectStatus;

            private int flag;

            public String getItemId() {
                return itemId;
            }

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public String getProbability() {
                return probability;
            }

            public int getSelectStatus() {
                return selectStatus;
            }

            /**
             * Takes Integer but stores int, so passing null throws NullPointerException.
             */
            public void setSelectStatus(Integer selectStatus) {
                this.selectStatus = selectStatus;
            }
            public int getFlag() {
                return flag;
            }

            public void setFlag(int flag) {
                this.flag = flag;
            }
        }

    }
}
