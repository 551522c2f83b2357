/*
 * Customises the JzvdStd player. It uses its own layout, keeps the stock control bars and progress
 * bars hidden whenever the base class changes control visibility, and replaces the base Wi-Fi
 * prompt with a centred toast. Two static flags are shared by every instance. startAllowed gates
 * startVideo for all players at once, and isTipShowing stops the mobile-data toast from being
 * built again once it is set. Exceptions thrown while starting are caught, logged and reported as
 * a u_player_error event instead of propagating. Most state callbacks only delegate to JzvdStd.
 */
package com.calbeto.wzking.home.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ActivityHolder;
import app.dialog.Logger;
import app.dialog.TrackerReporter;

import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

import com.calbeto.wzking.R;
import com.lannevel.box.BaseApplication;

import java.util.HashMap;

public class VideoPlayer extends JzvdStd {

    public FrameLayout surfaceContainer;
    /**
     * This field is static, so setting it to false makes startVideo return early on every
     * VideoPlayer until it is set back to true.
     */
    public static boolean startAllowed = true;
    public static boolean isTipShowing;
    public int retryCount = 0;

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_play_video_layout;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // This runs after super.init, so it removes any touch listener the base initialisation
            // put on the surface container. Touches on the video surface are then not handled by a
            // listener there. A failure here is only logged at debug level.
            surfaceContainer = findViewById(R.id.surface_container);
            surfaceContainer.setOnTouchListener(null);
        } catch (Exception e) {
            Logger.debug("JZVD", "init error:" + e.getMessage());
        }
    }

    @Override
    public void startVideo() {
        try {
            Logger.debug("tomdev", "startVideo");
            Logger.debug("PreLoadVideo", "");
            // When starting is not allowed, the method returns silently: the base startVideo is
            // skipped and nothing is logged beyond the two debug lines or reported.
            if (!startAllowed) {
                return;
            }
            super.startVideo();
        } catch (Exception ex) {
            Logger.error("JZVD", "startVideo error:" + ex.getMessage());
            // The report carries what=startVideo and the exception message as extra, in the same
            // what/extra shape that onError logs.
            HashMap<String, String> params = new HashMap<>();
            params.put("what", "startVideo");
            params.put("extra", ex.getMessage());
            TrackerReporter.reportEvent("u_player_error", params);
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        Logger.error("JZVD", "SmallVideoPlayer Error:" + what + " extra:" + extra);
    }

    @Override
    public void showWifiDialog() {
        try {
            // The toast appears only off Wi-Fi and while the library's WIFI_TIP_DIALOG_SHOWED flag
            // is false. The base implementation is never called, so a toast takes the place of its
            // prompt.
            if (!JZUtils.isWifiConnected(getContext())) {
                if (!WIFI_TIP_DIALOG_SHOWED) {
                    if (isTipShowing)
                        return;
                    // The flag is set before the toast is built and is not cleared in this class,
                    // so later calls return early even after the toast has gone.
                    isTipShowing = true;
                    Toast toast = new Toast(BaseApplication.getContext());
                    // The layout is inflated with the activity held by ActivityHolder and a null
                    // root, while the Toast itself is created with the application context.
                    View view = LayoutInflater.from(ActivityHolder.getInstance().getActivity())
                            .inflate(R.layout.video_net_tips, null);
                    TextView textView = view.findViewById(R.id.tv_desc);
                    textView.setText("当前非wifi环境，请注意流量消耗");
                    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } catch (Exception ex) {
            Logger.debug("JZVD", "showWifiDialog error:" + ex.getMessage());
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // These views are hidden after the base call, so they stay hidden whatever visibilities
        // the caller passed. startButton is made INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        bottomProgressBar.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        startButton.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        Logger.debug("JZVD", "onInfo what - " + what + " extra - " + extra);
    }


    /**
     * 播放图标
     */
    @Override
    public void updateStartImage() {

        // The base method is not called. While playing, both views are hidden. On error the play
        // button is invisible. After completion only the replay text shows. Every other state sets
        // the click-to-play drawable on the button and hides the replay text.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(GONE);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(GONE);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(GONE);
        }
    }
}
