/*
 * Maps a reply whose data object holds the daily sign-in list. Unlike the BaseReply-based replies,
 * it declares its own data wrapper, so only data is read from the reply.
 */
package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Sign-in rewards of the shard page: data.sign_list, one entry per day.
 */
public class FragmentPhoneEntry implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<SignListBean> sign_list;

        public List<SignListBean> getSign_list() {
            return sign_list;
        }

        /**
         * Each entry describes one day's reward card: its label, title and image, plus its sign
         * state as an int code.
         */
        public static class SignListBean implements Serializable {
            private String label;
            private String title;
            private String image;
            private int status;//2=已签到

            public String getLabel() {
                return label;
            }

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
