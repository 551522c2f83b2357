package com.lannevel.box.message;

/**
 * A user's reward to show in the barrage (code 1): who won and what.
 */
public class BarrageMessageEvent {

    public final int code;
    public final String nickName;
    public final String avatar;
    public final String reward;

    public BarrageMessageEvent(int code, String nickName, String avatar, String reward) {
        this.code = code;
        this.nickName = nickName;
        this.avatar = avatar;
        this.reward = reward;
    }
}
