/*
 * Shows a grid of rare prizes that the user picks today and claims later, and drives three server
 * calls: a load of the prize pool, a submit of the chosen ids, and a draw. onCreate reads the
 * launch extras, sets the button and texts for one of three modes, then loads the pool; bindData
 * and showList fill the grid, and the search box re-runs showList on a filtered copy of rareList.
 * The label currently on insertButton decides what a tap does, and actionText keeps the label
 * first chosen so a later submit knows which mode it started in. The requesting flag keeps loads
 * from overlapping.
 */
package com.calbeto.wzking.home.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ClickThrottle;
import app.dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import app.dialog.ResponseCallback;
import com.gyf.immersionbar.ImmersionBar;
import app.dialog.ToastUtils;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.model.CacheMode;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.adapter.RareBoxAdapter;
import com.calbeto.wzking.home.answer.entity.RareBoxEntity;
import com.calbeto.wzking.home.answer.entity.SkinUpdateEntity;
import com.calbeto.wzking.home.answer.entity.WishRareEntity;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.BoxGuideMessage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RareBoxActivity extends AppBoxBaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private View haveDataLayout;
    private View emptyLayout;
    private TextView descriptionText;
    private TextView rankText;
    private TextView makeWishButton;
    private RecyclerView recyclerView;
    private EditText searchInput;
    private TextView insertButton;
    private RareBoxAdapter adapter;
    private WishRareEntity wishRareEntity;
    private int isWish;       // 是否许愿
    /**
     * Mode flag read from the "status" extra; together with isWish it picks the labels in
     * updateTexts.
     */
    private int status;
    /**
     * Set while a load is in flight so loadRareBox ignores repeat calls; cleared only by that
     * load's callbacks.
     */
    protected AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Public, so code outside this class can reach it; bindData rebuilds it from the server's
     * select flags on every load, and submitSelected sends it as the chosen ids.
     */
    public ArrayList<String> selectedList = new ArrayList<>();  // 已选择的奖品的id

    @Override
    public String getPageName() {
        return "p_rare_box";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rare_box);
        initViews();
        loadRareBox();
    }

    private void initViews() {
        // The extra keys read here must match those written by startActivity; both default to 0,
        // which selects the add mode.
        Intent intent = getIntent();
        status = intent.getIntExtra("status", 0);
        isWish = intent.getIntExtra("iswish", 0);
        findViewById(R.id.activity_rare_back).setOnClickListener(this);
        descriptionText = findViewById(R.id.lay_l_top_tv);
        haveDataLayout = findViewById(R.id.activity_rare_box_have_data_rl);
        emptyLayout = findViewById(R.id.layout_net_empty);
        rankText = findViewById(R.id.rare_box_rank_tv_second);
        makeWishButton = findViewById(R.id.rare_box_rank_make_wish);
        makeWishButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.rare_box_recycler_view);
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
        insertButton = findViewById(R.id.tv_insert);
        insertButton.setOnClickListener(this);
        // noticeText must be found before updateTexts, which writes to it.
        noticeText = findViewById(R.id.rare_box_notice_tv);
        updateTexts();
        searchInput = findViewById(R.id.rare_box_input_et);
        searchInput.addTextChangedListener(this);
        searchInput.setOnFocusChangeListener(this);
        noSearchText = findViewById(R.id.rare_box_no_search_tv);
    }

    private void updateTexts() {
        // Picks one of three modes: status 0 with isWish 0 is the add mode, status 0 with isWish 1
        // is the wished mode, and any other pair, such as status 1, is the claim mode.
        if (status != 0 || isWish != 0) {
            if (status == 0 && isWish == 1) {
                // 已许愿
                insertButton.setText("明天来领奖品");
                descriptionText.setText(Html.fromHtml("<font color = '#FC6B00'>100%赠送</font>稀有奖品，今日选择奖品，明天100%必领一个奖品。今日段位越高，明日获得某个奖品的概率越大，获得的<font color = '#FC6B00'>稀有奖品直接兑换</font>。"));
                noticeText.setText("请选择奖品：");
            } else {
                insertButton.setText("领取奖品");
                descriptionText.setText(Html.fromHtml("恭喜你，你已获得领取奖品的资格，请领取！<font color = '#FC6B00'>100%赠送</font>稀有奖品，段位越高，获得某个奖品的概率越大，获得的<font color = '#FC6B00'>稀有奖品直接兑换</font>。"));
                noticeText.setText("请领取奖品：");
            }
        } else {
            insertButton.setText("添加领取奖品");
            descriptionText.setText(Html.fromHtml("<font color = '#FC6B00'>100%赠送</font>稀有奖品，今日选择奖品，明天100%必领一个奖品。今日段位越高，明日获得某个奖品的概率越大，获得的<font color = '#FC6B00'>稀有奖品直接兑换</font>。"));
            noticeText.setText("请选择奖品：");
        }
        // Remembers the starting label because onClick may later swap the button text to the add
        // label; submitSelected compares against this saved value.
        actionText = insertButton.getText().toString();
    }

    // 解析稀有奖励盒子的信息
    private void loadRareBox() {
        // Without a network the request is skipped and the empty layout is shown, whose click
        // retries through this same method.
        if (NetworkUtils.isNetworkAvailable(this)){
            if (requesting.get())return ;
            requesting.set(true);
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("type","crystal");
            }catch (Exception e){
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParams.toString());
            PostRequest request = RetrofitHttpManager.post("http://api.example/blind/blind_info").requestBody(requestBody);
            // The cache key names the stored response that this cache mode works with.
            request.setCacheMode(CacheMode.CACHEANDREMOTEDISTINCT);
            request.setCacheKey("rare_box_info");
            request.execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object data) {
                    parseResponse((String)data);
                }

                @Override
                public void onError(ApiException e) {
                    // The flag must be cleared on both paths, or every later load, including the
                    // retry, would return at the guard above.
                    requesting.set(false);
                    showEmptyState(true);
                }

                void parseResponse(String data) {
                    try {
                        requesting.set(false);
                        Logger.debug("BlindBoxActivity", data);
                        RareBoxEntity rareBoxEntity = new Gson().fromJson(data, RareBoxEntity.class);
                        // A code other than 1 changes nothing on screen; a parse failure falls
                        // into the catch and shows the empty layout.
                        if (rareBoxEntity.getCode() == 1) {
                            showEmptyState(false);
                            bindData(rareBoxEntity.getData());
                        }
                    }catch (Exception e){
                        Logger.debug("BlindBoxActivity", e.getMessage());
                        showEmptyState(true);
                    }
                }
            });
        }else {
            showEmptyState(true);
        }
    }

    // 绑定数据
    private void bindData(RareBoxEntity.RareBoxData rareBoxData) {
        // Only a non-null pool reaches the loop; a null pool leaves the previous list and
        // selection in place.
        if (rareBoxData == null)return;
        rankText.setText(rareBoxData.getLevelName());
        boolean isSelectable = rareBoxData.getInfoStatus();
        rareList = (ArrayList)rareBoxData.getBlindPool();

        // Rebuilt from scratch so ids from an earlier load don't linger; with items flagged 1, 0,
        // 1 the list ends with two ids.
        selectedList.clear();
        for (int i = 0; i < rareList.size(); i++) {
            RareBoxEntity.RareBoxData.BlindPoolItem rareBoxInfoEntity = rareList.get(i);
            if (rareBoxInfoEntity.getSelectStatus() == 1){
                selectedList.add(rareBoxInfoEntity.getId());
            }
        }
        showList(rareList, isSelectable);
    }

    private ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> rareList;
    // 绑定数据
    private void showList(ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> rareBoxEntityList, Boolean isSelectable) {
        // An empty or null list hides the grid and shows the no-result text instead of clearing
        // the adapter.
        if (rareBoxEntityList != null && rareBoxEntityList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noSearchText.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new RareBoxAdapter(this, rareBoxEntityList, isSelectable);
                recyclerView.setAdapter(adapter);
            }else {
                // A null isSelectable marks a call from the search path, which swaps only the
                // items and leaves the adapter's selectable state as the last load set it.
                if (isSelectable == null) {
                    adapter.setItems(rareBoxEntityList);
                }else {
                    adapter.updateItems(rareBoxEntityList, isSelectable);
                }
            }
        }else {
            recyclerView.setVisibility(View.GONE);
            noSearchText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_rare_back:
                finish();
                break;
            case R.id.rare_box_rank_make_wish:
                // Passes a null list with selectable true, then relabels the button so the next
                // tap goes to submitSelected.
                if (adapter != null){
                    adapter.updateItems(null, true);
                }
                insertButton.setText("添加领取奖品");
                break;
            case R.id.tv_insert:
                // 稀有奖励盒子
                if(ClickThrottle.checkDuplicate(view.getId()))return;
                String openBoxString = insertButton.getText().toString();
                // The button text is the state here: the add label submits, the wished label
                // closes the page, and any other label, the claim label, draws.
                if ("添加领取奖品".equals(openBoxString)){
                    if (selectedList.size() == 0){
                        ToastUtils.showToast(this, "请选择要领取的奖品");
                        return;
                    }
                    submitSelected();
                }else if ("明天来领奖品".equals(openBoxString)){
                    finish();
                }else {
                    drawReward();
                }
                break;
        }
    }
    /**
     * Holds the button label chosen by updateTexts; empty until that runs in initViews.
     */
    private String actionText = "";
    private void submitSelected() {
        SkinUpdateEntity skinUpdateEntity = new SkinUpdateEntity();
        skinUpdateEntity.setIds(selectedList);
        skinUpdateEntity.setType("crystal");
        // The body is the chosen ids plus the same "crystal" type that the load and draw requests
        // send.
        String text = new Gson().toJson(skinUpdateEntity, SkinUpdateEntity.class);
        PostRequest request = RetrofitHttpManager.post("http://api.example/blind/blind_update").upJson(text);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                parseResponse((String)data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            void parseResponse(String data) {
                super.onSuccess(data);
                Logger.debug("makeWish", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 1){
                        // Starting in claim mode, switching to add and submitting gives the short
                        // toast and restores the claim label; starting in add mode gives the
                        // come-back-tomorrow toast and the wished label.
                        if ("领取奖品".equals(actionText)) {
                            ToastUtils.showToast(RareBoxActivity.this, "添加奖品成功");
                        }else {
                            ToastUtils.showToast(RareBoxActivity.this, "添加奖品成功，明天记得来领取哦～");
                        }
                        // Cleared first so onTextChanged skips the change caused by clearing the
                        // box, rather than running a search on the list that is about to be
                        // replaced.
                        handleTextChange = false;
                        searchInput.setText("");
                        if ("添加领取奖品".equals(actionText)) {
                            insertButton.setText("明天来领奖品");
                        }else {
                            insertButton.setText(actionText);
                        }
                        // Reloads so selectedList and the grid reflect what the server now holds.
                        loadRareBox(); // 重新刷新盲盒数据
                        recyclerView.scrollToPosition(0);  // 滚动到顶部
                        EventBus.getDefault().post(new BoxGuideMessage(0x02));  // 触发引导事件
                    }
                }catch (Exception e){
                    Logger.debug("getLuckData", e.getMessage());
                }
            }
        });
    }

    // 抽奖
    private void drawReward() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("type","crystal");
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParams.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.example/blind/blind_draw").requestBody(requestBody);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                parseResponse((String)data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                ToastUtils.showToast(RareBoxActivity.this, "网络连接失败，请重试");
            }

            void parseResponse(String data) {
                super.onSuccess(data);
                Logger.debug("getRareBoxReward", data);
                try {
                    // Kept in a field because the dismiss listener below reads it when the loading
                    // dialog closes, not when the response arrives.
                    wishRareEntity = new Gson().fromJson(data, WishRareEntity.class);
                    // A code other than 1 or missing data gets the same toast as a network error.
                    if (wishRareEntity != null && wishRareEntity.getCode() == 1 && wishRareEntity.getData() != null){
                        // 展示开盒动画
                        DialogHelper.showOpenBoxLoading(RareBoxActivity.this, 0x02).setOnDismissListener(dialogInterface -> {
                            EventBus.getDefault().post(new BoxGuideMessage(0x02));  // 触发引导事件
                            // 展示盲盒抽奖结果
                            DialogHelper.showRareBoxDialog(RareBoxActivity.this, wishRareEntity.getData());
                        });
                    }else {
                        ToastUtils.showToast(RareBoxActivity.this, "网络连接失败，请重试");
                    }
                } catch (Exception e) {
                    Logger.debug("getLuckData", e.getMessage());
                }
            }
        });
    }

    /**
     * Writes the two extras that initViews reads; passing 0 and 0 opens the page in add mode.
     */
    public static void startActivity(Context ctx, int status, int isWish) {
        Intent intent = new Intent(ctx, RareBoxActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("iswish", isWish);
        ctx.startActivity(intent);
    }

    // 网络异常的时候页面的展示的问题
    private void showEmptyState(boolean value) {
        if (value) {
            haveDataLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The retry listener is set on every failure; loadRareBox's guard stops a second tap
            // from starting another load while one is pending.
            emptyLayout.setOnClickListener(v -> onRetryClick(v));
        }else {
            haveDataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void onRetryClick(View v) {
        loadRareBox();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.setting_title_bg).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    private boolean handleTextChange = true;
    private ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> filteredList = new ArrayList<>();
    private TextView noSearchText;
    private TextView noticeText;
    //  编辑框文字发生变化
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips exactly one change after the flag was cleared, then re-arms it so later typing is
        // handled again.
        if (!handleTextChange){
            handleTextChange = true;
            return;
        }
        // Spaces are stripped before matching, so " ab c " searches for "abc"; an empty result
        // restores the full list.
        String input = searchInput.getText().toString().replaceAll(" ", "");
        if(TextUtils.isEmpty(input)) {
            showList(rareList, null);
        }else {
            processMatching(input);
        }
    }

    private void processMatching(String text) {
        // With no pool loaded a search leaves the grid as it is.
        if (rareList == null || rareList.size() == 0)return;
        // filteredList is reused across searches, so it is cleared before each match; names match
        // by case-sensitive substring.
        filteredList.clear();
        for (int i = 0; i < rareList.size(); i++) {
            RareBoxEntity.RareBoxData.BlindPoolItem info = rareList.get(i);
            if (info.getName().contains(text)){
                filteredList.add(info);
            }
        }
        showList(filteredList, null);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    // 触摸屏幕时候的事件拦截
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs only on a finger down and always passes the event on through super, so the touch
        // still reaches the views under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // Compares the touch with the field's window rectangle using strict bounds; a field at
            // left 0, top 100, width 300, height 50 hides the keyboard for a touch at y 200, past
            // the bottom of 150, and for a touch exactly on an edge.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A view with no window has no token, so nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
