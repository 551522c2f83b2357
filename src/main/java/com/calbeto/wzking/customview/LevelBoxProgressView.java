/*
 * Shows a row of lucky boxes for a question page with a progress bar that tracks the game count.
 * bindData fills the tips text, the bar and the adapter, and sets a click listener that routes a
 * tapped box to onItemClick by its status. Depending on the status, the tap shows a toast, loads
 * box details into a dialog, opens the box through a reward request, or posts an EventBus message.
 * Both requests share the same network-error toast, and each reports a tracking event when it
 * succeeds.
 */
package com.calbeto.wzking.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.ResponseCallback;
import app.dialog.TrackerReporter;
import app.dialog.DialogHelper;
import app.dialog.ClickThrottle;
import app.dialog.ToastUtils;
import app.dialog.SpanTextBuilder;
import org.greenrobot.eventbus.EventBus;
import app.dialog.Logger;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.adapter.LuckyLevelListAdapter;
import com.calbeto.wzking.home.answer.entity.LottieEntry;
import com.calbeto.wzking.home.answer.entity.LottieRewardEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.message.BoxGuideMessage;
import com.lannevel.box.message.MessageEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LevelBoxProgressView extends RelativeLayout {

    private RecyclerView recyclerView;
    private LuckyLevelListAdapter adapter;
    /**
     * Holds the list from the latest bindData, and onItemClick indexes it by adapter position, so
     * it must stay the same list the adapter shows; it stays null until a non-empty bind.
     */
    private List<QuestionEntity.LuckyLevels> levels;
    private ProgressBar progressBar;
    private TextView tipsView;
    private View answerLayout;

    public LevelBoxProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LevelBoxProgressView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated straight into this RelativeLayout, so the four child views are found
     * on the returned root, which is this view.
     */
    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.level_box_progress_layout, this);
        tipsView = v.findViewById(R.id.tv_recycle_guess_tips);
        recyclerView = v.findViewById(R.id.recycler_cg_progress);
        progressBar = v.findViewById(R.id.progress_bar_cg2);
        answerLayout = v.findViewById(R.id.layout_recycler_answer);
    }

    public void bindData(Context context, QuestionEntity data, String pageType) {
        // Empty or missing level data leaves the view unchanged, and no listener is set, so taps
        // do nothing until a valid bind.
        if (data == null || data.getLucky_levels() == null || data.getLucky_levels().size() <= 0)
            return;
        tipsView.setText(SpanTextBuilder.build(data.getLucky_desc()));
        // Objects.equals accepts a null pageType; the bold font and background are only applied
        // here and are never reset by a later bind with another type.
        if (Objects.equals(pageType, "lottie")){
            tipsView.setTypeface(Typeface.DEFAULT_BOLD);
            answerLayout.setBackgroundResource(R.drawable.shape_answer_top_recycler_bg2);
        }
        // The max comes from lucky_game_max, which is the same total that calculateProgress
        // divides into equal segments, so a full last segment fills the bar.
        progressBar.setMax(data.getLucky_game_max());
        double realPro = calculateProgress(data);
        Logger.debug("LevelBoxProgressView", "realPro=" + realPro);
        progressBar.setProgress((int) realPro);

        // The adapter and layout manager are built once; later binds reuse them, so the span count
        // set below keeps the level count from the first bind.
        if (adapter == null) {
            levels = data.getLucky_levels();
            adapter = new LuckyLevelListAdapter(context, levels);
            // A span count equal to the number of levels puts every box in one row of the vertical
            // grid.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, levels.size());
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setSelectedLevel(data.getLucky_game_count(), pageType);
            recyclerView.setAdapter(adapter);
        } else {
            levels = data.getLucky_levels();
            adapter.setSelectedLevel(data.getLucky_game_count(), pageType);
            adapter.setLevels(levels);
        }
        // The listener is replaced on every bind, and taps pass through
        // ClickThrottle.checkDuplicate, which returns early when it reports true.
        adapter.setOnLevelClickListener(new LuckyLevelListAdapter.OnLevelClickListener() {
            @Override
            public void onLevelClick(int luckyGameLevel, int position, int status) {
                if (ClickThrottle.checkDuplicate())
                    return;
                onItemClick(luckyGameLevel, position, status);
            }
        });
    }

    public void onItemClick(int luckyGameLevel, int position, int status) {
        if (levels == null){
            return;
        }
        // Status 3 only shows a toast, 0 fetches details, 1 opens the box, and any other value
        // posts MessageEvent(2, "key_my_page").
        if (levels.get(position).getStatus() == 3) { // 宝箱已经被开启
            Toast.makeText(BaseApplication.getContext(), "宝箱已开启", Toast.LENGTH_LONG).show();
        } else  if (levels.get(position).getStatus() == 0) {
            loadBoxDetail(luckyGameLevel, position, status);
        } else if (levels.get(position).getStatus() == 1) {
            openBox(luckyGameLevel + "", position);
        }else {
            EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        }
    }

    /**
     * Sends the level as a JSON string; a reply with code 1 refreshes user info, posts
     * BoxGuideMessage(1), reports the event and shows the reward dialog, and any other code shows
     * a toast with the server message or the fallback text.
     */
    private void openBox(String level, final int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both requests send the body as a raw UTF-8 JSON string rather than form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.example/reward/lucky_box")
                .requestBody(requestBody);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String httpResult) {
                super.onSuccess(httpResult);
                try {
                    Logger.debug("LottieItemAdapter onSuccess", httpResult);
                    Gson gson = new Gson();
                    LottieRewardEntry rewardEntry = gson.fromJson(httpResult, LottieRewardEntry.class);
                    if (rewardEntry != null && rewardEntry.getCode() == 1) {
                        AccountManager.getInstance().refreshUserInfo();
                        EventBus.getDefault().post(new BoxGuideMessage(1));

                        // The tracking index is the adapter position as a string, and reward_type
                        // is added only when the reply carries data.
                        HashMap param = new HashMap<>();
                        param.put("index", position + "");
                        if (rewardEntry != null && rewardEntry.getData() != null) {
                            param.put("reward_type", rewardEntry.getData().getReward_type());
                        }
                        TrackerReporter.reportEvent("u_open_box_list_item", param);
                        DialogHelper.showLottieRewardDialog(LevelBoxProgressView.this.getContext(), rewardEntry.getData(), position);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(rewardEntry.getMessage()) ? "网络异常，请稍后再试" : rewardEntry.getMessage(), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    Logger.debug("LottieItemAdapter onError", e.getMessage());
                    ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.debug("LottieItemAdapter onError", e.getMessage());
                ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Loads one box's details and shows them in a dialog; a reply code other than 1 does nothing,
     * while a parse failure or missing data object ends in the catch and shows the network toast.
     */
    private void loadBoxDetail(int level, int position, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", level + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.example/game/lucky_box_detail ")
                .requestBody(requestBody);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleDetailResponse((String) o);
            }

            public void handleDetailResponse(String httpResult) {
                super.onSuccess(httpResult);
                try {
                    Logger.debug("LottieItemAdapter onSuccess", httpResult);
                    JSONObject object = new JSONObject(httpResult);
                    if (object.optInt("code") == 1) {
                        Gson gson = new Gson();
                        // Only the data object is parsed into LuckyListBean, after the code check
                        // on the raw JSON.
                        LottieEntry.DataBean.LuckyListBean detailData = gson.fromJson(object.optJSONObject("data").toString(),
                                LottieEntry.DataBean.LuckyListBean.class);
                        if (detailData != null) {
                            HashMap param = new HashMap<>();
                            param.put("index", position + "");
                            TrackerReporter.reportEvent("u_click_box_help_dialog", param);
                            String bottomStrOk = detailData.getBottom_desc();
                            // Button action 2 swaps the server's bottom text for a fixed prompt
                            // before the dialog is shown.
                            if (detailData.getButton_action() == 2) {
                                bottomStrOk = "立即开宝箱吧～";
                            }
                            DialogHelper.showLottieDialog(LevelBoxProgressView.this.getContext(), detailData.getLucky_box_icon(), bottomStrOk, position, status);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("LottieItemAdapter onError", e.getMessage());
                    ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.debug("LottieItemAdapter onError", e.getMessage());
                ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Splits the bar into equal parts of lucky_game_max / levelCount, fills a part for each level
     * threshold already passed, then a share of the next part. With levels 3, 6, 10, max 30 and
     * count 5, each part is 10; level 3 is passed so the sum is 10, then (5-3)*10/(6-3) gives 6,
     * returning 16.
     */
    private double calculateProgress(QuestionEntity data) {
        if (data == null) {
            // A null entity gives zero progress; the long literal widens to 0.0.
            return 0L;
        }
        try {
            double realPro = 0;
            int levelSize = data.getLucky_levels().size();
            int totalGameNum = data.getLucky_game_max();
            int proGameNum = data.getLucky_game_count();
            // Integer division, so with a max of 31 and 3 levels each part is 10 and the bar can
            // never reach its max.
            int partPro = totalGameNum / levelSize;
            for (int i = 0; i < data.getLucky_levels().size(); i++) {
                // The first threshold at or above the count holds the partial part; a count equal
                // to a threshold fills that whole part.
                if (proGameNum <= data.getLucky_levels().get(i).getLevel()) {
                    // The first level's span is measured from zero, so a count below it gives a
                    // partial first part.
                    int space = data.getLucky_levels().get(i).getLevel() - ((i - 1) >= 0 ? data.getLucky_levels().get(i - 1).getLevel() : 0);
                    int numerator = (proGameNum - ((i - 1) >= 0 ? data.getLucky_levels().get(i - 1).getLevel() : 0)) * partPro;
                    Logger.debug("LevelBoxProgressView", "space=" + space + "fenzi=" + numerator);
                    // numerator / space is int division, so the partial segment drops its fraction
                    // before being added.
                    return realPro + numerator / space;
                } else {
                    realPro = realPro + partPro;
                }
            }
            // A count above every threshold ends the loop with all parts filled, as levelCount *
            // part.
            return realPro;
        } catch (Exception e) {
            // Any failure, such as a divide by zero from an empty list or two equal thresholds,
            // falls back to total_game_count as the raw progress.
            return data.getTotal_game_count();
        }
    }
}
