package com.calbeto.wzking.tinyredpacket;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of tasks/small_list: the small red packs and their countdowns.
 */
public class RedData implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<TinyRedPack> red_envelope_list;

        public List<TinyRedPack> getRed_envelope_list() {
            return red_envelope_list;
        }
    }
}
