package com.calbeto.wzking.home.answer.entity;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;

/**
 * Reply of blind/blind_draw with type crystal: the rare prize drawn.
 */
public class WishRareEntity extends BaseReply<WishRareEntity.WishRareData> {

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
