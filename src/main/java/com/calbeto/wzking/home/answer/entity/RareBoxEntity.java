/*
 * Maps a response envelope of code, data, encrypt and message onto Java objects through Gson
 * @SerializedName annotations. The payload is a RareBoxData with an info flag, a level caption and
 * a list of BlindPoolItem entries. RareBoxData has getters only, and BlindPoolItem has getters
 * plus setSelectStatus. Their fields are filled reflectively, as Gson does, and only the selection
 * state can be changed afterwards.
 */
package com.calbeto.wzking.home.answer.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RareBoxEntity implements Serializable {


    /**
     * code : 0
     * data : {"info_status":false,"level_name":"累计提现20元可获得金币盲盒","blind_pool":[{"_id":"5c8aae4e91756ed1c8aab37e","select_status":0,"icon":"https://www.baidu.com1","name":"李信","probability":"30.00%"}]}
     * encrypt : false
     * message : ok
     */

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private RareBoxData data;
    @SerializedName("encrypt")
    private boolean encrypt;
    @SerializedName("message")
    private String message;

    /**
     * Boxes the primitive code into an Integer, so the result is never null. setCode takes an
     * Integer and unboxes it, so passing null throws NullPointerException.
     */
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public RareBoxData getData() {
        return data;
    }

    public void setData(RareBoxData data) {
        this.data = data;
    }

    /**
     * Named getEncrypt rather than isEncrypt, so tools that expect the is prefix for booleans will
     * not see it as a bean property.
     */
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

    public static class RareBoxData {
        /**
         * info_status : false
         * level_name : 累计提现20元可获得金币盲盒
         * blind_pool : [{"_id":"5c8aae4e91756ed1c8aab37e","select_status":0,"icon":"https://www.baidu.com1","name":"李信","probability":"30.00%"}]
         */

        @SerializedName("info_status")
        private boolean infoStatus;
        @SerializedName("level_name")
        private String levelName;
        @SerializedName("blind_pool")
        private List<BlindPoolItem> blindPool;

        public List<BlindPoolItem> getBlindPool() {
            return blindPool;
        }

        public boolean getInfoStatus() {
            return infoStatus;
        }

        public String getLevelName() {
            return levelName;
        }

        public static class BlindPoolItem {
            /**
             * _id : 5c8aae4e91756ed1c8aab37e
             * select_status : 0
             * icon : https://www.baidu.com1
             * name : 李信
             * probability : 30.00%
             */

            @SerializedName("_id")
            private String id;
            @SerializedName("select_status")
            private int selectStatus;
            @SerializedName("icon")
            private String icon;
            @SerializedName("name")
            private String name;
            /**
             * Kept as text as it arrives, such as a percentage string with a sign. Parse it before
             * doing any arithmetic.
             */
            @SerializedName("probability")
            private String probability;
            private String label;
            private String hint;

            public String getLabel() {
                return label;
            }

            public String getHint() {
                return hint;
            }

            public String getId() {
                return id;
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
             * Takes an Integer but stores a primitive int, so passing null throws
             * NullPointerException during unboxing.
             */
            public void setSelectStatus(Integer selectStatus) {
                this.selectStatus = selectStatus;
            }
        }
    }
}
