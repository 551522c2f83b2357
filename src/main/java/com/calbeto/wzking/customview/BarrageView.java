/*
 * Runs a strip of scrolling message lines inside a FrameLayout. loadMessages clears the strip,
 * fetches avatar, name and message triples, and starts emitTask, which every 1.5 s takes the next
 * message round the list and hands it to addLine. addLine inflates a line, places it on a row,
 * slides it from past the right edge to past the left edge over 6 s, and then removes it.
 * stopBarrage, which also runs on detach, ends emission, cancels every moving line and bumps
 * generation so that pending replies are ignored.
 */
package com.calbeto.wzking.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DensityUtil;
import app.dialog.ImageLoader;
import app.dialog.Logger;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.lannevel.box.message.BarrageMessageEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Barrage strip over the answer screen. loadMessages fetches the other players' messages and
 * sends them across the strip one after another, in turn on its rows, round and round;
 * showUserBarrage sends the user's own reward across at once; stopBarrage clears the strip.
 */
public class BarrageView extends FrameLayout {

    private static final String TAG = "BarrageView";
    private static final int ROWS = 3;
    private static final long INTERVAL = 1500;
    private static final long CROSS_DURATION = 6000;

    /**
     * Each entry is {avatar, nick name, message} in that index order, which emitTask relies on
     * when building a line.
     */
    private final List<String[]> messages = new ArrayList<>();
    private final List<Animator> animators = new ArrayList<>();
    private int nextMessage;
    private int nextRow;
    private boolean running;
    /**
     * Bumped by every load and stop, so a response that arrives after them is dropped.
     */
    private int generation;

    /**
     * Reposts itself until running is cleared or the list is empty; with 1.5 s between lines and 6
     * s per crossing, about four lines are on the move at once.
     */
    private final Runnable emitTask = new Runnable() {
        @Override
        public void run() {
            if (!running || messages.isEmpty()) {
                return;
            }
            // The modulo wraps round the list: with three messages, the fifth call (nextMessage 4)
            // shows index 1.
            String[] message = messages.get(nextMessage % messages.size());
            nextMessage++;
            addLine(message[0], message[1] + " " + message[2], false);
            postDelayed(this, INTERVAL);
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the strip with a fresh list from the server. A failed or empty load leaves it
     * clear.
     */
    public void loadMessages() {
        stopBarrage();
        // Captured after stopBarrage has bumped the counter, so another load or a stop before the
        // reply arrives makes this reply stale.
        final int requested = generation;
        RetrofitHttpManager.post("http://api.example/game/barrage_list")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (requested != generation) {
                            return;
                        }
                        try {
                            JSONObject root = new JSONObject(response);
                            if (root.optInt("code") != 1) {
                                return;
                            }
                            // A reply without a data object throws here and is only logged by the
                            // catch below; a missing list leaves messages empty, so emitTask
                            // returns at once.
                            JSONArray list = root.optJSONObject("data").optJSONArray("barrage_list");
                            messages.clear();
                            for (int i = 0; list != null && i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                if (item != null && !TextUtils.isEmpty(item.optString("msg"))) {
                                    messages.add(new String[]{item.optString("avatar"), item.optString("nick_name"), item.optString("msg")});
                                }
                            }
                            nextMessage = 0;
                            running = true;
                            post(emitTask);
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug(TAG, "loadMessages onError " + e.getMessage());
                    }
                });
    }

    /**
     * Sends the user's reward across the strip ahead of the others.
     */
    public void showUserBarrage(BarrageMessageEvent event) {
        if (event == null || getVisibility() != VISIBLE) {
            return;
        }
        String name = TextUtils.isEmpty(event.nickName) ? "" : event.nickName + " ";
        addLine(event.avatar, name + "获得万能碎片" + event.reward, true);
    }

    public void stopBarrage() {
        generation++;
        running = false;
        removeCallbacks(emitTask);
        // Cancelling fires onAnimationEnd, which removes the animator from the list, so the loop
        // walks over a copy.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
        removeAllViews();
    }

    private void addLine(String avatar, String text, boolean own) {
        int width = getWidth();
        // Before the first layout the width is 0 and there is no start position, so the line is
        // dropped rather than queued.
        if (width == 0) {
            return;
        }
        final View line = LayoutInflater.from(getContext()).inflate(R.layout.view_barrage_item, this, false);
        ImageView avatarView = line.findViewById(R.id.view_barrage_avatar);
        TextView textView = line.findViewById(R.id.view_barrage_text);
        textView.setText(text);
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.loadAvatar(avatarView, avatar, R.drawable.avatar_default);
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dpToPx(getContext(), 14));
        background.setColor(getResources().getColor(own ? R.color.view_barrage_own_bg : R.color.view_barrage_bg));
        line.setBackground(background);

        // Unspecified specs give the line's natural size, which is needed for the row height and
        // the travel distance before the view has laid the line out.
        line.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int lineHeight = line.getMeasuredHeight();
        // Rows are as many whole line heights as fit, capped at three and never fewer than one: a
        // 120 px strip with 40 px lines gives 3 rows, and a 60 px strip gives 1.
        int rows = Math.max(1, Math.min(ROWS, getHeight() / Math.max(1, lineHeight)));
        // The user's own line always takes the top row, while others cycle through the rows, so
        // with 3 rows nextRow 0, 1, 2, 3 lands on rows 0, 1, 2, 0.
        int row = own ? 0 : nextRow++ % rows;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = row * lineHeight;
        addView(line, params);

        // Starts just past the right edge and ends once the line's right edge has passed the left
        // edge, so the line is fully off screen at both ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(line, "translationX", width, -line.getMeasuredWidth());
        animator.setDuration(CROSS_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on a natural end and on cancel alike, so either way the line leaves both
                // the view and the list.
                animators.remove(animation);
                removeView(line);
            }
        });
        animators.add(animator);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBarrage();
    }
}
