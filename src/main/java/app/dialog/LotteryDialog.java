/*
 * Shows a full-screen lottery dialog with a nine-cell prize grid, a countdown and a draw whose
 * result comes from the server. onCreate loads the prize list into the grid, either from the
 * static LotteryHolder cache or by a request. It then starts a countdown on a timer shared by
 * every instance and wires the view's click to RewardRequests.requestLuckyDraw for the current
 * level. A successful draw stores the server's result and spins the view to the won cell. When the
 * view calls onLotteryFinish, the dialog closes and opens a result dialog chosen from the guide
 * flag and txType, while an ended countdown shuts drawing off and lets outside taps close the
 * dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbeto.wzking.lottery.LotteryDialogView;
import com.calbeto.wzking.lottery.LotteryInfoEntity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.message.PersonRefreshMessageEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself with the grid view in onCreate as its finish callback, which is how
 * onLotteryFinish gets called.
 */
public class LotteryDialog extends Dialog implements LotteryDialogView.OnLotteryFinishCallBack {

    private Context context;
    private boolean drawStarted = false;
    /**
     * 1-based cell number from the draw response: the view gets rotaryIndex - 1 (3 becomes 2), and
     * onLotteryFinish reads lotteryInfos at that same index.
     */
    private int rotaryIndex = 0;
    /**
     * Level index from the constructor; it is sent as the draw request's level, reported with the
     * success event and passed to the prize dialog.
     */
    private int level = 0;
    /**
     * Level from the draw response; the guide and cash/gold dialogs receive it as a string.
     */
    private int nextLevel = 0;
    private String reward = "";
    /**
     * Reward type from the draw response; "cash" or "gold" in any letter case selects the reward
     * dialog in onLotteryFinish.
     */
    private String txType = "";
    /**
     * Not attached to this dialog itself; it is handed to whichever result dialog onLotteryFinish
     * opens.
     */
    private final DialogInterface.OnDismissListener dismissListener;

    /**
     * Taken from the view's click; when true, onLotteryFinish opens the guide reward dialog
     * whatever the txType is.
     */
    private boolean guide;
    private long countDownMillis;

    public LotteryDialog(Context context, long countDownMillis, int currentLevelIndex, DialogInterface.OnDismissListener
            dismissListener) {
        super(context, R.style.BaseDialog);
        this.countDownMillis = countDownMillis;
        this.level = currentLevelIndex;
        this.context = context;
        this.dismissListener = dismissListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Outside taps are ignored until the countdown finishes; onFinish turns them back on.
        setCanceledOnTouchOutside(false);
        LotteryDialogView lotteryDialogView = findViewById(R.id.lotteryview);
        // Fills the grid at once when the prize list is cached, otherwise only when the request
        // returns, which is after onCreate has finished.
        loadConfigs(lotteryDialogView);


        // drawStarted is false for a new dialog; the click handler sets it, together with
        // setDraw(true), before the draw request goes out.
        lotteryDialogView.setDraw(drawStarted);
        lotteryDialogView.setOnLotteryFinishCallBack(this);
        TextView tvCountDown = findViewById(R.id.lucky_count_down);
        startCountDown(countDownMillis);
        lotteryDialogView.setOnLuckyClickListener(new LotteryDialogView.OnLuckyClickListener() {
            @Override
            public void onLuckyClick(boolean isGuide) {
                guide = isGuide;
                HashMap<String, String> map = new HashMap<>();
                map.put("isGuide", guide + "");
                TrackerReporter.reportEvent("b_go_draw_click", map);
                drawStarted = true;
                lotteryDialogView.setDraw(true);
                // Sends the constructor's level, not the nextLevel returned by an earlier draw.
                RewardRequests.requestLuckyDraw(level, new RewardRequests.LuckyDrawCallback() {
                    @Override
                    public void onDrawSuccess(int rotaryIndex, int nextLevel, String txType, String reward) {
                        AccountManager.getInstance().refreshUserInfo();
                        LotteryDialog.this.rotaryIndex = rotaryIndex;
                        LotteryDialog.this.nextLevel = nextLevel;
                        LotteryDialog.this.txType = txType;
                        LotteryDialog.this.reward = reward;
                        // The view is given the 0-based cell before the spin starts, so
                        // rotaryIndex 1 becomes 0.
                        lotteryDialogView.setLuckNum(rotaryIndex - 1);
                        lotteryDialogView.startLottery();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("level", level + "");
                        TrackerReporter.reportEvent("b_go_draw_success", map);
                    }

                    @Override
                    public void onDrawError(String errorMsg) {
                        // An empty message, which RewardRequests sends when the response cannot be
                        // parsed, is replaced by a fixed fallback text.
                        ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(errorMsg) ? "抽奖失败" : errorMsg, Toast.LENGTH_LONG);
                        // Closing the dialog and cancelling the shared timer ends the session
                        // without any result dialog.
                        dismiss();
                        cancelCountDown();
                    }
                });
            }
        });
        // The timer's first callback is handled on a later pass of the main looper, so setting the
        // listener after startCountDown still catches every tick.
        setTimerListener(new TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer reports remaining milliseconds; dividing by 1000 gives whole seconds,
                // so 65400 ms passes 65 to formatDuration.
                tvCountDown.setText(TimeFormatter.formatDuration(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                lotteryDialogView.setDraw(true);
                // With the click listener removed, a later tap on the grid sends no draw request.
                lotteryDialogView.setOnLuckyClickListener(null);
                lotteryDialogView.onCountDownFinish();
                setCanceledOnTouchOutside(true);
                // Clears the static timer field so a later startCountDown has nothing left to
                // cancel.
                cancelCountDown();
            }
        });

    }

    /**
     * Fetches the prize list only while the static cache is empty; the first successful response
     * fills LotteryHolder.lotteryInfos, so later dialogs reuse it without a request.
     */
    private void loadConfigs(LotteryDialogView lotteryDialogView) {
        if (LotteryHolder.lotteryInfos == null) {
            RetrofitHttpManager.post("https://api.app.example/reward/lucky_draw_info")
                    .execute(new SimpleCallBack() {
                        public void handleResponse(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // Only code 1 is parsed; any other code, a parse exception or a
                                // network error (onError is empty) leaves the cache null and the
                                // grid unfilled, so the next dialog asks again.
                                if (obj.optInt("code") == 1) {
                                    JSONObject data = obj.optJSONObject("data");
                                    Type type = new TypeToken<ArrayList<LotteryInfoEntity>>() {
                                    }.getType();
                                    // data.info is read as a JSON array and mapped by Gson to
                                    // LotteryInfoEntity objects; the TypeToken keeps the list's
                                    // element type available at runtime.
                                    LotteryHolder.lotteryInfos = new Gson().fromJson(data.optJSONArray("info").toString(), type);
                                    fillLuckConfs(lotteryDialogView);
                                }
                            } catch (Exception e) {

                            }
                            // Logs the raw body whether or not parsing succeeded.
                            Logger.debug("LOTTERY_URL", "result=" + result);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public void onError(ApiException e) {

                        }
                    });
        } else {
            fillLuckConfs(lotteryDialogView);
        }

    }

    /**
     * 填充九宫格数据
     */
    private void fillLuckConfs(LotteryDialogView lotteryView) {

        // Without a cached list the view is left untouched.
        if (LotteryHolder.lotteryInfos == null) {
            return;
        }
        List<LotteryInfoEntity> luckConfs = new ArrayList<>();

        // Needs at least 8 entries; with fewer, an empty list is passed to the view, and entries
        // past index 7 are never used.
        if (LotteryHolder.lotteryInfos.size() >= 8) {
            // Builds the nine cells in slot order, with list items 0–7 going to slots 0, 1, 2, 5,
            // 8, 7, 6, 3 and slot 4 getting a blank centre entry. On a 3×3 grid filled row by row,
            // the items therefore run clockwise around the border from the top-left. Each add uses
            // index i while the list holds exactly i items, so every add appends.
            for (int i = 0; i < 9; i++) {
                if (i < 3) {
                    luckConfs.add(i, LotteryHolder.lotteryInfos.get(i));
                }
                if (i == 3) {
                    luckConfs.add(3, LotteryHolder.lotteryInfos.get(7));
                }
                if (i == 4) {
                    // Blank centre cell with position 5 and empty type and messages; it comes from
                    // no server entry.
                    LotteryInfoEntity lotteryInfoEntity = new LotteryInfoEntity();
                    lotteryInfoEntity.setPosition(5);
                    lotteryInfoEntity.setType("");
                    lotteryInfoEntity.setMsg1("");
                    lotteryInfoEntity.setMsg2("");
                    luckConfs.add(4, lotteryInfoEntity);
                }
                if (i == 5) {
                    luckConfs.add(5, LotteryHolder.lotteryInfos.get(3));
                }
                if (i == 6) {
                    luckConfs.add(6, LotteryHolder.lotteryInfos.get(6));
                }

                if (i == 7) {
                    luckConfs.add(7, LotteryHolder.lotteryInfos.get(5));
                }
                if (i == 8) {
                    luckConfs.add(8, LotteryHolder.lotteryInfos.get(4));
                }
            }
        }
        lotteryView.setLuckConfs(luckConfs);
    }

    /**
     * Static, so one countdown is shared by all instances: starting one cancels another dialog's
     * timer, and cancelCountDown from any dialog stops it.
     */
    private static CountDownTimer countDownTimer;

    /**
     * @param countDownMillis ms
     */
    public void startCountDown(long countDownMillis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Zero, negative and Long.MAX_VALUE start no timer, so onFinish never runs and the draw
        // stays available.
        if (countDownMillis > 0 && countDownMillis != Long.MAX_VALUE) {
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long l) {
                    // A null listener turns the tick into a no-op.
                    if (timerListener != null) {
                        timerListener.onTick(l);
                    }
                }

                @Override
                public void onFinish() {
                    if (timerListener != null) {
                        timerListener.onFinish();
                    }
                }
            }.start();
        }
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }


    /**
     * An instance field while the timer is static; callbacks reach the listener of the dialog that
     * started the timer.
     */
    private TimerListener timerListener;

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }


    @Override
    public void onLotteryFinish() {

        // The dialog closes before any result dialog opens, and the shared countdown is stopped so
        // its onFinish cannot run afterwards.
        dismiss();
        cancelCountDown();

        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        // Guide draws always get the guide dialog. Otherwise cash or gold gets the reward dialog,
        // and any other type gets the prize dialog only if the won entry has a non-empty msg1.
        if (guide) {

            Dialog dialog = DialogHelper.showGuideLotteryRewardDialog(context, txType, reward, "" + nextLevel, dismissListener);
            dialog.show();

        } else {

            // Calling equalsIgnoreCase on the literal tolerates a null txType, which then falls
            // through to the prize branch.
            if ("cash".equalsIgnoreCase(txType) || "gold".equalsIgnoreCase(txType)) {
                Dialog dialog = DialogHelper.showLotteryRewardDialog(context, txType, reward, nextLevel + "", dismissListener);
                dialog.show();
            } else {
                if (LotteryHolder.lotteryInfos == null) {
                    return;
                }
                // lotteryInfos is in server order, not grid order, so rotaryIndex - 1 indexes the
                // raw list; the prize dialog gets the current level, not nextLevel.
                if (LotteryHolder.lotteryInfos != null && (!LotteryHolder.lotteryInfos.get(rotaryIndex - 1).getMsg1().isEmpty())) {
                    Dialog dialog = DialogHelper.showLotteryPrizeDialog(context, reward, level, dismissListener);
                    dialog.show();
                }
            }
        }

    }

    /**
     * Both methods run on the looper of the thread that created the timer; onTick receives the
     * remaining milliseconds.
     */
    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

}
