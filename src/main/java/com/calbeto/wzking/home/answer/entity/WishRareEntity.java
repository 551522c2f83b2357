package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;

/**
 * Reply of blind/blind_draw with type crystal: the rare prize drawn.
 */
public class WishRareEntity implements Serializable {

    private int code;
    private String message;
    private WishRareData data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public WishRareData getData() {
        return data;
    }

    public static class WishRareData implements Serializable {
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
