package com.calbeto.wzking.utils;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * Media engine the answer screen hands to Jzvd.setUp for its audio and video. ijkplayer's native
 * library cannot be loaded here, so playback goes through Jzvd's own MediaPlayer engine.
 */
public class JZIjkMediaPlayer extends JZMediaSystem {

    /**
     * Jzvd creates the engine by reflection through this constructor.
     */
    public JZIjkMediaPlayer(Jzvd jzvd) {
        super(jzvd);
    }
}
