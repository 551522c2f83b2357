/*
 * Lets the user view and save a platform and a player name tied to their user id. On create it
 * binds the views and requests the saved record. A response with code 1 fills both fields and
 * shows the save button. No network, a request error or an unparseable reply switches to an
 * empty-state view, and tapping that view retries the load. The platform is picked from a
 * drop-down popup with two choices. Save checks that both fields are non-empty, posts them, shows
 * the server's message and closes on code 1.
 */
package com.calbeto.wzking.home.me.setting;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.AccountManager;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import app.dialog.ToastUtils;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class SkinAddressActivity extends AppBoxBaseActivity {

    private PopupWindow platformPopup;
    private RelativeLayout areaLayout;
    private TextView areaText;
    private EditText nameInput;
    private Button saveButton;
    private LinearLayout emptyStateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_address);

        // initViews must come first because loadAddress can call showEmptyState right away, which
        // touches saveButton and emptyStateLayout.
        initViews();
        loadAddress();
    }

    private void loadAddress() {
        // With no network the empty state is shown at once and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showEmptyState(true);
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("userid", AccountManager.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        RetrofitHttpManager.post("https://api.quizgame.example/behaviors/get_address")
                .requestBody(body)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        handleResponse(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        showEmptyState(true);
                        Logger.error(e);
                        Logger.debug("SkinAddressActivity", "onError saveAddress=e " + e);
                    }

                    public void handleResponse(String data) {
                        Logger.debug("SkinAddressActivity", "saveAddress=" + data);
                        try {
                            JSONObject object = new JSONObject(data);
                            int code = object.optInt("code");
                            // Any other code changes nothing here, leaving the views as they were.
                            if (code == 1) {
                                showEmptyState(false);
                                // If the reply has no "data" object, json is null and the next
                                // line throws. The catch below then shows the empty state.
                                JSONObject json = object.optJSONObject("data");
                                String playerName = json.optString("player_name");
                                String skinChannel = json.optString("skin_channel");
                                areaText.setText(skinChannel);
                                nameInput.setText(playerName);
                                // org.json's optString returns "" rather than null for a missing
                                // key. So the darker color is only applied when a platform was
                                // actually saved.
                                if (skinChannel != null && !"".equals(skinChannel)) {
                                    areaText.setTextColor(Color.parseColor("#914E00"));
                                }
                            }
                        } catch (Exception e) {
                            Logger.debug("SkinAddressActivity", e.getMessage());
                            showEmptyState(true);
                        }
                    }
                });
    }

    private void initViews() {
        emptyStateLayout = findViewById(R.id.layout_net_empty);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        areaLayout = findViewById(R.id.lay_area);
        areaText = findViewById(R.id.tv_area);
        nameInput = findViewById(R.id.ed_name);

        // Shows the name in the darker color whenever it has at least one character, and in the
        // lighter color when it is empty.
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    nameInput.setTextColor(Color.parseColor("#914E00"));
                } else {
                    nameInput.setTextColor(Color.parseColor("#A9836C"));
                }
            }
        });

        // A null platformPopup means no popup is open. A tap therefore opens the popup when it is
        // null and dismisses it otherwise.
        areaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (platformPopup == null) {
                    showPlatformPopup();
                } else {
                    dismissPlatformPopup();
                }
            }
        });

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The platform is checked first. With both fields empty, only the "请选择平台" toast
                // appears.
                if (TextUtils.isEmpty(areaText.getText().toString())) {
                    ToastUtils.showToast(SkinAddressActivity.this, "请选择平台");
                } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    ToastUtils.showToast(SkinAddressActivity.this, "请输入玩家名");
                } else {
                    saveAddress();
                }
            }
        });
    }

    /**
     * Sends the user id together with the current platform and name text as JSON to make_address.
     */
    private void saveAddress() {
        JSONObject object = new JSONObject();
        try {
            object.put("userid", AccountManager.getInstance().getUserId());
            object.put("skin_channel", areaText.getText().toString());
            object.put("player_name", nameInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        RetrofitHttpManager.post("https://api.quizgame.example/behaviors/make_address")
                .requestBody(body)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        handleResponse(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.error(e);
                        Logger.debug("SkinAddressActivity", "onError saveAddress=e " + e);
                    }

                    public void handleResponse(String data) {
                        Logger.debug("SkinAddressActivity", "saveAddress=" + data);
                        try {
                            JSONObject object = new JSONObject(data);
                            // The server's message is shown whatever the code is, but only code 1
                            // closes the screen. A reply that is not JSON is silently ignored, and
                            // a request error is only logged.
                            String message = object.optString("message");
                            ToastUtils.showToast(SkinAddressActivity.this, message);
                            int code = object.optInt("code");
                            if (code == 1) {
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Each choice sets the platform label to a fixed text with the darker color and closes the
     * popup. The popup spans the full width and drops down below areaLayout.
     */
    private void showPlatformPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_skin_address, null);
        TextView android = popupView.findViewById(R.id.android);
        TextView ios = popupView.findViewById(R.id.ios);
        android.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                areaText.setTextColor(Color.parseColor("#914E00"));
                areaText.setText("安卓");
                dismissPlatformPopup();
            }
        });

        ios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                areaText.setTextColor(Color.parseColor("#914E00"));
                areaText.setText("iOS");
                dismissPlatformPopup();
            }
        });

        platformPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable colorDrawable = getResources().getDrawable(R.color.transparent);

        platformPopup.setBackgroundDrawable(colorDrawable);
        platformPopup.setOutsideTouchable(true); // 设置是否允许在外点击使其消失

        platformPopup.showAsDropDown(areaLayout);
    }

    /**
     * Must only be called while platformPopup is non-null. Clearing the field lets the next tap on
     * the area open a fresh popup.
     */
    private void dismissPlatformPopup() {
        platformPopup.dismiss();
        platformPopup = null;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.setting_title_bg).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public String getPageName() {
        return "p_skin_address";
    }

    // Shows the retry view instead of the save button when loading fails
    private void showEmptyState(boolean isEmptyState) {
        if (isEmptyState) {
            saveButton.setVisibility(View.INVISIBLE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            // The retry listener is set again on each failure. A retry calls loadAddress, which
            // can come back here if it fails again.
            emptyStateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadAddress();
                }
            });
        } else {
            // Shown only after a load succeeds with code 1, which hides the empty-state view.
            saveButton.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
        }
    }
}
