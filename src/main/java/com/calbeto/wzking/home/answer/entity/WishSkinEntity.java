/*
 * Maps a wish-skin response envelope of code, data, encrypt and message onto Java objects through
 * Gson @SerializedName annotations. Its WishSkinData carries three counts as text plus an icon and
 * a name. Every field in both classes has a plain getter and setter, with no logic.
 */
package com.calbeto.wzking.home.answer.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WishSkinEntity implements Serializable {

    /**
     * code : 0
     * data : {"all_count":"2","count":"1","current_count":"2","icon":"https://www.baidu.com","name":"安琪拉"}
     * encrypt : false
     * message : ok
     */

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private WishSkinData data;
    @SerializedName("encrypt")
    private boolean encrypt;
    @SerializedName("message")
    private String message;

    /**
     * code is a primitive int, so a response without a code key leaves 0, the same value the
     * sample above shows alongside message ok.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WishSkinData getData() {
        return data;
    }

    public void setData(WishSkinData data) {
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
     * allCount, count and currentCount are Strings such as "2" and "1" in the sample. Compare or
     * compute only after parsing them, and note that a missing key leaves null rather than 0.
     */
    public static class WishSkinData {
        /**
         * all_count : 2
         * count : 1
         * current_count : 2
         * icon : https://www.baidu.com
         * name : 安琪拉
         */

        @SerializedName("all_count")
        private String allCount;
        /**
         * The annotation binds the JSON key to this camelCase field. Renaming the Java field keeps
         * the mapping, but changing the annotation string changes which key is read.
         */
        @SerializedName("count")
        private String count;
        @SerializedName("current_count")
        private String currentCount;
        @SerializedName("icon")
        private String icon;
        @SerializedName("name")
        private String name;

        public String getAllCount() {
            return allCount;
        }

        public void setAllCount(String allCount) {
            this.allCount = allCount;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCurrentCount() {
            return currentCount;
        }

        public void setCurrentCount(String currentCount) {
            this.currentCount = currentCount;
        }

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
    }
}
