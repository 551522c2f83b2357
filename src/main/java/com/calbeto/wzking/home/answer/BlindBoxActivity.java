/*
 * Shows the blind-box wish pool. It loads the pool from the server, lists its skins in a
 * three-column grid, lets the user filter them by name, and either sends the chosen skin ids as a
 * wish or asks the server for a draw. loadBoxInfo fetches the pool and passes it to showBoxInfo,
 * which rebuilds selectedList from the items marked selected and hands everything to showList. The
 * bottom button's label doubles as the screen's state: onClick reads it to choose an action, and
 * the submit callback rewrites it. Search works on allItems from the last load, so it has nothing
 * to show until a load succeeds.
 */
package com.calbeto.wzking.home.answer;

import android.content.Context;
import android.content.DialogInterface;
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
import app.dialog.Logger;
import org.greenrobot.eventbus.EventBus;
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
import com.calbeto.wzking.home.answer.adapter.BlindBoxAdapter;
import com.calbeto.wzking.home.answer.entity.BlindBoxEntity;
import com.calbeto.wzking.home.answer.entity.WishSkinEntity;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.BoxGuideMessage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Acts as its own listener for the search box's text and focus and for the back, make-wish and
 * bottom buttons; onFocusChange and the before and after text hooks do nothing.
 */
public class BlindBoxActivity extends AppBoxBaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private TextView topTextView;
    private TextView rankTextView;
    private TextView makeWishTextView;
    private RecyclerView recyclerView;
    private TextView insertTextView;
    private View haveDataLayout;
    private View emptyLayout;
    private BlindBoxAdapter adapter;
    /**
     * Reused buffer for search results, cleared and refilled on each non-empty search and then
     * passed to showList.
     */
    private ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> filteredItems;
    /**
     * Item ids to send as the wish; rebuilt from each item's selectStatus on every load and
     * serialized as a JSON array by submitWish.
     */
    public ArrayList<String> selectedList;
    /**
     * Last draw result, kept in a field because the reward dialog reads it only after the loading
     * dialog is dismissed.
     */
    private WishSkinEntity wishSkinEntity;
    // When false, the next text change is skipped once (used when the input is cleared in code)
    private boolean handleTextChange;
    /**
     * Full pool from the last successful load; null until then, so a search before that either
     * does nothing or shows the no-result text.
     */
    private ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> allItems;
    /**
     * Set while the pool request is in flight, so a second loadBoxInfo call (a retry tap or the
     * reload after a submit) is dropped instead of sending a duplicate; it is cleared on both
     * success and error.
     */
    protected AtomicBoolean requesting;
    /**
     * Launch extras read in initViews; together with isWish below they pick the bottom button's
     * starting label.
     */
    private int status = 0;
    private int isWish = 0;
    private EditText inputEditText;
    private TextView noSearchTextView;
    /**
     * The button's starting label, kept after the button text changes; the submit callback uses it
     * to choose the toast and the next label.
     */
    private String buttonText = "";

    public BlindBoxActivity() {
        requesting = new AtomicBoolean(false);
        selectedList = new ArrayList<>();
        filteredItems = new ArrayList<>();
        handleTextChange = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blind_box);
        initViews();
        // Views are bound first because loading can show the empty state or the list straight
        // away.
        loadBoxInfo();
    }

    private void initViews() {
        status = getIntent().getIntExtra("status", 0);
        isWish = getIntent().getIntExtra("iswish", 0);
        findViewById(R.id.activity_blind_back).setOnClickListener(this);
        topTextView = findViewById(R.id.lay_l_top_tv);
        String html = "<font color = '#FC6B00'>100%赠送</font>心愿皮肤，选择皮肤加入心愿单，明天可来领取心愿皮肤。段位越高，显示获得的概率越大。获得的<font color = '#FC6B00'>心愿皮肤一键兑换</font>。";
        topTextView.setText(Html.fromHtml(html));
        haveDataLayout = findViewById(R.id.activity_blind_box_have_data_rl);
        emptyLayout = findViewById(R.id.layout_net_empty);
        rankTextView = findViewById(R.id.blind_box_rank_tv_second);
        makeWishTextView = findViewById(R.id.blind_box_rank_make_wish);
        makeWishTextView.setOnClickListener(this);
        recyclerView = findViewById(R.id.blind_box_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        insertTextView = findViewById(R.id.tv_insert);
        insertTextView.setOnClickListener(this);
        // status 0 with iswish 0 starts in the add-to-wish-list state, status 0 with iswish 1
        // starts in the come-back-tomorrow state, and any other pair (for example status 1) starts
        // in the claim state.
        if (status == 0 && isWish == 0) {
            insertTextView.setText("加入心愿单");
        } else if (status == 0 && isWish == 1) {
            insertTextView.setText("明日来领心愿皮肤");
        } else {
            insertTextView.setText("领取心愿皮肤");
        }
        buttonText = insertTextView.getText().toString();
        inputEditText = findViewById(R.id.blind_box_input_et);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener(this);
        noSearchTextView = findViewById(R.id.blind_box_no_search_tv);
    }

    private void loadBoxInfo() {
        // With no network the request is skipped and the empty state offers a retry tap.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showEmptyState(true);
            return;
        }
        if (!requesting.get()) {
            requesting.set(true);
            String url = "https://api.game.example/blind/blind_info";
            PostRequest postRequest = RetrofitHttpManager.post(url);
            // The response is cached under the key blind_box_info using the library's
            // CACHEANDREMOTEDISTINCT mode.
            postRequest.setCacheMode(CacheMode.CACHEANDREMOTEDISTINCT);
            postRequest.setCacheKey("blind_box_info");
            postRequest.execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object response) {
                    parseBoxInfo((String) response);
                }

                @Override
                public void onError(ApiException error) {
                    BlindBoxActivity.this.requesting.set(false);
                    BlindBoxActivity.this.showEmptyState(true);
                }

                public void parseBoxInfo(String json) {
                    try {
                        // Cleared before parsing, so a parse failure still allows a retry.
                        requesting.set(false);
                        Logger.debug("BlindBoxActivity", json);
                        Gson gson = new Gson();
                        BlindBoxEntity entity = gson.fromJson(json, BlindBoxEntity.class);
                        // Any code other than 1 shows the empty state, which retries on a tap.
                        if (entity.getCode() == 1) {
                            showEmptyState(false);
                            showBoxInfo(entity.getData());
                        } else {
                            showEmptyState(true);
                        }
                    } catch (Exception e) {
                        Logger.debug("BlindBoxActivity", e.getMessage());
                        showEmptyState(true);
                    }
                }
            });
        }
    }

    private void showBoxInfo(BlindBoxEntity.BlindPoolInfo info) {
        // A null payload leaves the screen as it was.
        if (info == null) {
            return;
        }
        rankTextView.setText(info.getLevelName());
        boolean canSelect = info.getInfoStatus();
        allItems = (ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem>) info.getBlindPool();
        // Cleared first so ids from a previous load do not survive; for example, items with
        // selectStatus 1, 0, 1 yield a list of two ids.
        selectedList.clear();
        for(int i = 0 ; i < allItems.size(); i++) {
            BlindBoxEntity.BlindPoolInfo.BlindPoolItem item = allItems.get(i);
            if (item.getSelectStatus() == 1) {
                selectedList.add(item.getItemId());
            }
        }
        // The non-null canSelect makes showList create the adapter or call updateItems, so
        // selectability follows the server's status.
        showList(allItems, canSelect);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatch by view id: back closes the screen, the make-wish button reopens selection, the
        // bottom button acts on its current label, and any other id is ignored.
        if (id != R.id.activity_blind_back) {
            if (id != R.id.blind_box_rank_make_wish) {
                if (id == R.id.tv_insert) {
                    // ClickThrottle drops repeated taps on the same id, so a quick double tap does
                    // not send two requests.
                    if (ClickThrottle.checkDuplicate(view.getId())) {
                        return;
                    }
                    // The label is the state: the add label needs at least one selection and then
                    // submits it, the come-back label only closes the screen, and any other label
                    // starts a draw.
                    if ("加入心愿单".equals(insertTextView.getText().toString())) {
                        if (selectedList.size() == 0) {
                            ToastUtils.showToast(this, "请选择心愿皮肤");
                            return;
                        }
                        submitWish();
                        return;
                    } else if ("明日来领心愿皮肤".equals(insertTextView.getText().toString())) {
                        finish();
                        return;
                    } else {
                        drawBlindBox();
                        return;
                    }
                }
                return;
            }
            // Makes the grid selectable again and puts the button back into the add state, so a
            // new wish can be made.
            if (adapter != null) {
                adapter.updateItems(null, true);
            }
            insertTextView.setText("加入心愿单");
            return;
        }
        finish();
    }

    /**
     * Entry point; status and isWish travel as the status and iswish extras that initViews reads.
     */
    public static void startActivity(Context context, int status, int isWish) {
        Intent intent = new Intent(context, BlindBoxActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("iswish", isWish);
        context.startActivity(intent);
    }

    /**
     * INVISIBLE keeps the data layout's space while the empty layout is shown, and each call that
     * shows the empty layout sets its tap to reload.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            haveDataLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickListener(view -> retryLoad(view));
        } else {
            haveDataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void retryLoad(View v) {
        loadBoxInfo();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    private void submitWish() {
        Gson gson = new Gson();
        // Sends selectedList as a bare JSON array of id strings, for example ["12","30"].
        String json = gson.toJson(selectedList, ArrayList.class);
        String url = "https://api.game.example/blind/blind_update";
        PostRequest postRequest = RetrofitHttpManager.post(url);
        postRequest = postRequest.upJson(json);
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleWishResult((String) response);
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
            }

            public void handleWishResult(String json) {
                super.onSuccess(json);
                Logger.debug("makeWish", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    // Only code 1 changes the screen; any other code, or a body that cannot be
                    // parsed, leaves the button and the list untouched.
                    if (code == 1) {
                        // If the screen started in the claim state, a plain success toast is
                        // shown; otherwise the toast adds a reminder to come back tomorrow.
                        if ("领取心愿皮肤".equals(buttonText)) {
                            ToastUtils.showToast(BlindBoxActivity.this, "添加心愿成功");
                        } else {
                            ToastUtils.showToast(BlindBoxActivity.this, "添加心愿成功，明天记得来领取哦～");
                        }
                        // Clearing the search box would fire onTextChanged and redraw the old
                        // allItems; the flag skips that one call because loadBoxInfo below reloads
                        // the list.
                        handleTextChange = false;
                        inputEditText.setText("");
                        // From the add state the button moves to come-back-tomorrow; from the
                        // claim state it goes back to the claim label so the user can still draw.
                        if ("加入心愿单".equals(buttonText)) {
                            insertTextView.setText("明日来领心愿皮肤");
                        } else {
                            insertTextView.setText(buttonText);
                        }
                        // Reloads so the selection marks match the server; this is skipped if a
                        // pool request is already pending.
                        loadBoxInfo();
                        recyclerView.scrollToPosition(0);
                        EventBus.getDefault().post(new BoxGuideMessage(2));
                    }
                } catch (Exception e) {
                    Logger.debug("getLuckData", e.getMessage());
                }
            }
        });
    }

    private void drawBlindBox() {
        String url = "https://api.game.example/blind/blind_draw";
        PostRequest postRequest = RetrofitHttpManager.post(url);
        // The draw request is sent with no body.
        postRequest.execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleDrawResult((String) response);
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                ToastUtils.showToast(BlindBoxActivity.this, "网络连接失败，请重试");
            }

            public void handleDrawResult(String json) {
                super.onSuccess(json);
                Logger.debug("getBlindBoxReward", json);
                try {
                    Gson gson = new Gson();
                    // Stored in the field because showRewardDialog runs later, from the dismiss
                    // listener.
                    wishSkinEntity = gson.fromJson(json, WishSkinEntity.class);
                    // A null result, a code other than 1 or missing data all show the same
                    // network-failure toast.
                    if (wishSkinEntity == null || wishSkinEntity.getCode() != 1 || wishSkinEntity.getData() == null) {
                        ToastUtils.showToast(BlindBoxActivity.this, "网络连接失败，请重试");
                        return;
                    }
                    // The reward dialog waits until the loading dialog is dismissed, so the two
                    // never overlap.
                    DialogHelper.showOpenBoxLoading(BlindBoxActivity.this, 1).setOnDismissListener(dialog -> showRewardDialog(dialog));
                } catch (Exception e) {
                    Logger.debug("getLuckData", e.getMessage());
                }
            }

            private void showRewardDialog(DialogInterface dialog) {
                EventBus.getDefault().post(new BoxGuideMessage(2));
                DialogHelper.showSkinBoxDialog(BlindBoxActivity.this, wishSkinEntity.getData(), true);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One-shot skip: the flag is reset here so the next real edit is handled.
        if (!handleTextChange) {
            handleTextChange = true;
            return;
        }
        // Spaces are stripped before matching, so typing "ab c" searches for "abc", and a box
        // holding only spaces shows the full list.
        String searchText = inputEditText.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(searchText)) {
            // A null canSelect swaps only the items and keeps the grid's current selectability.
            showList(allItems, null);
        } else {
            filterByKeyword(searchText);
        }
    }

    private void filterByKeyword(String keyword) {
        // Before a successful load there is nothing to filter, and the grid is left as it is.
        if (allItems == null || allItems.size() == 0) {
            return;
        }
        filteredItems.clear();
        for (int i = 0; i < allItems.size(); i++) {
            BlindBoxEntity.BlindPoolInfo.BlindPoolItem item = allItems.get(i);
            // Case-sensitive substring match on the item name.
            if (item.getName().contains(keyword)) {
                filteredItems.add(item);
            }
        }
        showList(filteredItems, null);
    }

    /**
     * Changes the grid in one place. A null or empty list hides the grid and shows the no-result
     * text. Otherwise the first call creates the adapter, later calls with a null canSelect (from
     * searches) only swap the items, and calls with a value (from loads) also update
     * selectability.
     */
    private void showList(ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> items, Boolean canSelect) {
        if (items == null || items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noSearchTextView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        noSearchTextView.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new BlindBoxAdapter(this, items, canSelect);
            recyclerView.setAdapter(adapter);
        } else if (canSelect == null) {
            adapter.setItems(items);
        } else {
            adapter.updateItems(items, canSelect);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public String getPageName() {
        return "p_blind_box";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down is checked, and the event always continues to super, so the tap still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (isTouchOutside(focusView, ev)) {
                hideKeyboard(focusView.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // True when the focused view is an EditText and the touch lies outside its bounds
    private boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        // The view's bounds are taken in window coordinates to compare with the event. The checks
        // are strict, so for an EditText at left 40, top 200, 300 wide and 80 high, a touch at
        // (100, 300) is below its bottom edge of 280 and counts as outside, and so does a touch
        // exactly on an edge.
        int[] coordinates = {0, 0};
        view.getLocationInWindow(coordinates);
        int left = coordinates[0];
        int top = coordinates[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    private void hideKeyboard(IBinder token) {
        // Without a window token there is no keyboard to hide.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
