/*
 * Plain serializable record for one song entry: its name, id and URL, plus two UI flags, selected
 * and currently playing, which callers set and read; there is no logic beyond getters and setters.
 */
package com.calbeto.wzking.home.me.entity;

import java.io.Serializable;

public class SongListItemInfo implements Serializable {

    /**
     * 歌名
     */
    private String subject_name;
    private String music_id;

    /**
     * url
     */
    private String url;

    /**
     * Defaults to false and changes only through setCheck.
     */
    private boolean isCheck;

    /**
     * 当前音乐是否正在播放中
     */
    private boolean isPlaying;

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * The boolean accessors follow the isX/setX pattern, so the bean property is named "playing"
     * rather than "isPlaying".
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }
}
