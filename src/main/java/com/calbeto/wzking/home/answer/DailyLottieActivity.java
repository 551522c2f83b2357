/*
 * Shows the daily lucky box: a line that scrolls through lucky users, a list of lucky entries and
 * a level progress bar, all filled from one lucky_box_info request. onCreate registers for
 * EventBus and builds the views. checkNetworkAndLoad then either loads at once or shows a
 * no-network frame whose refresh retries. An event with code 6 reloads and one with code 2 closes
 * the screen. showLotteryData updates each section only when its part of the response is present,
 * and onDestroy stops the scroller and unregisters.
 */
package com.calbeto.wzking.home.answer;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.NetworkUtils;
import app.dialog.ResponseCallback;
import app.dialog.ScrollTextHelper;
import com.gyf.immersionbar.ImmersionBar;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.AutoVerticalScrollTextView;
import com.calbeto.wzking.customview.CustomLinearLayoutManager;
import com.calbeto.wzking.customview.LevelBoxProgressView;
import com.calbeto.wzking.home.answer.adapter.LottieItemAdapter;
import com.calbeto.wzking.home.answer.entity.LottieEntry;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.customview.NoNetWitheFrameLayout;
import com.lannevel.box.message.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Daily lucky box screen. It shows a scrolling line of lucky users, the prize list and level
 * progress, and reacts to EventBus events.
 */
public class DailyLottieActivity extends AppBoxBaseActivity {

    /**
     * Cycles the lucky users through the scroll text view; it is replaced on every load and
     * stopped in onDestroy.
     */
    private ScrollTextHelper scrollTask;
    private RecyclerView luckyRecycler;
    private LottieItemAdapter adapter;
    private NoNetWitheFrameLayout netFrameLayout;
    private LevelBoxProgressView levelProgressView;
    private AutoVerticalScrollTextView scrollTextView;
    /**
     * Backing list for the adapter; initViews builds the adapter from it.
     */
    private List<LottieEntry.DataBean.LuckyListBean> luckyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_lottie);
        // Registered before any load, so events 2 and 6 are received while this screen lives; it
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Created before initViews, because the adapter is built from it.
        luckyList = new ArrayList<>();
        initViews();
        checkNetworkAndLoad();
    }

    private void loadLotteryInfo() {
        RetrofitHttpManager.post("https://api.game.example/reward/lucky_box_info").execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleLotteryResponse((String) response);
            }

            public void handleLotteryResponse(String json) {
                super.onSuccess(json);
                Logger.debug("DailyLottieData success", json);
                try {
                    LottieEntry entry = new Gson().fromJson(json, LottieEntry.class);
                    // Only code 1 updates the screen; other codes are ignored and parse errors are
                    // only logged.
                    if (entry != null && entry.getCode() == 1) {
                        showLotteryData(entry);
                    }
                } catch (Exception e) {
                    Logger.debug("DailyLottieData success", e.getMessage());
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                Logger.debug("DailyLottieData error", error.getMessage());
            }
        });
    }

    private void showLotteryData(LottieEntry entry) {
        if (entry.getData().getLucky_users() != null) {
            ArrayList users = new ArrayList<>(entry.getData().getLucky_users());
            // The old helper is stopped first, so two scrollers never drive the same view.
            if (scrollTask != null) {
                scrollTask.stop();
            }
            scrollTask = new ScrollTextHelper(scrollTextView, users);
            // Switches to the next user every 5000 ms, that is, every five seconds.
            scrollTask.setInterval(5000L).start();
        }
        if (entry.getData().getLucky_list() != null) {
            // The previous list is emptied before the field is pointed at the new list from the
            // response.
            luckyList.clear();
            luckyList = entry.getData().getLucky_list();
            if (adapter != null) {
                adapter.setData(luckyList);
            } else {
                adapter = new LottieItemAdapter(this, luckyList);
                luckyRecycler.setAdapter(adapter);
            }
        }
        if (entry.getData().getLucky_levels() != null) {
            // The progress view takes a QuestionEntity, so each level's icon and level are copied
            // into that type, along with the max, the count and the description.
            QuestionEntity questionEntity = new QuestionEntity();
            List<QuestionEntity.LuckyLevels> levelsList = new ArrayList<>();
            List<LottieEntry.DataBean.LuckyLevelsBean> levelsBeans = entry.getData().getLucky_levels();
            for (LottieEntry.DataBean.LuckyLevelsBean bean : levelsBeans) {
                QuestionEntity.LuckyLevels levels = new QuestionEntity.LuckyLevels();
                Logger.debug("LevelBoxProgressView", bean.getLevel() + "");
                levels.setIcon(bean.getIcon());
                levels.setLevel(bean.getLevel());
                levelsList.add(levels);
            }
            Logger.debug("LevelBoxProgressView", levelsList.size() + "");
            questionEntity.setLucky_levels(levelsList);
            questionEntity.setLucky_game_max(entry.getData().getLucky_game_max());
            questionEntity.setLucky_desc(entry.getData().getLucky_desc());
            questionEntity.setLucky_game_count(entry.getData().getLucky_game_count());
            // The extract level is fixed at -1 rather than taken from the response.
            questionEntity.setLucky_extract_level(-1);
            levelProgressView.bindData(this, questionEntity, "lottie");
        }
    }

    private void checkNetworkAndLoad() {
        netFrameLayout = findViewById(R.id.net_frame_layout);
        // Both frame overlays start hidden and are turned on only when there is no network.
        netFrameLayout.set404Visible(false);
        netFrameLayout.setBackVisible(false);
        if (!NetworkUtils.isNetworkAvailable(DailyLottieActivity.this)) {
            netFrameLayout.set404Visible(true);
            findViewById(R.id.layout_content).setVisibility(View.GONE);
            netFrameLayout.setRefreshListener(new NoNetWitheFrameLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh does nothing while the network is still down; once it is back, the
                    // content is restored and loaded.
                    if (NetworkUtils.isNetworkAvailable(DailyLottieActivity.this)) {
                        netFrameLayout.set404Visible(false);
                        findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                        initViews();
                        loadLotteryInfo();
                    }
                }
            });
            netFrameLayout.setBackVisible(true);
            netFrameLayout.setBackListener(new NoNetWitheFrameLayout.BackListener() {
                @Override
                public void onBack() {
                    finish();
                }
            });
        } else {
            // initViews runs again here and in onRefresh, each time rebuilding the adapter from
            // luckyList and rebinding the buttons.
            initViews();
            loadLotteryInfo();
        }
    }

    /**
     * Delivered on the main thread, so the handlers may touch views; codes other than 2 and 6 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageCode) {
            case 2:
                finish();
                break;
            case 6:
                loadLotteryInfo();
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The continue button also just closes the screen.
        findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        scrollTextView = findViewById(R.id.autoScrollTextView);
        luckyRecycler = findViewById(R.id.lottie_recycler);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        luckyRecycler.setLayoutManager(layoutManager);
        // A fresh adapter over the current luckyList replaces any earlier one each time this runs.
        adapter = new LottieItemAdapter(DailyLottieActivity.this, luckyList);
        luckyRecycler.setAdapter(adapter);
        netFrameLayout = findViewById(R.id.net_frame_layout);
        levelProgressView = findViewById(R.id.levelBoxProgressView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroller so it no longer drives the destroyed view.
        if (scrollTask != null) {
            scrollTask.stop();
        }
        // An empty list also stops the rows' countdowns.
        if (adapter != null) {
            adapter.setData(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_FDA133)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public String getPageName() {
        return "p_daily_lottie";
    }
}
