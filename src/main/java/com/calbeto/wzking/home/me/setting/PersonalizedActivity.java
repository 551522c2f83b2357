/*
 * Toggles the recommendation switch kept in the static AppConfig.recoSwitch and shows a matching
 * icon. A value of 1 means open, and any other value is shown as closed. onResume reads the static
 * each time, so a value changed elsewhere shows up when the screen returns. Each tap flips the
 * static, swaps the icon and posts the new value to the server. The response is not used.
 */
package com.calbeto.wzking.home.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.dialog.AppConfig;
import com.gyf.immersionbar.ImmersionBar;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PersonalizedActivity extends AppBoxBaseActivity {

    /**
     * Copied from AppConfig.recoSwitch in onResume. The click handler reads and writes the static
     * field, not this copy.
     */
    private int switchState = 1;
    private ImageView checkboxIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalized);

        checkboxIcon = findViewById(R.id.checkbox_icon);

        setupClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        switchState = AppConfig.recoSwitch;
        // Only the exact value 1 shows the open icon. For example, 0 or 2 both show close_persion.
        if (AppConfig.recoSwitch == 1) {
            checkboxIcon.setBackgroundResource(R.drawable.open_persion);
        } else {
            checkboxIcon.setBackgroundResource(R.drawable.close_persion);
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.checkbox_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared static is flipped and the icon swapped before the request is sent.
                // The empty onError leaves the flipped value in place if the post fails.
                if (AppConfig.recoSwitch == 1) {
                    checkboxIcon.setBackgroundResource(R.drawable.close_persion);
                    AppConfig.recoSwitch = 0;
                } else {
                    checkboxIcon.setBackgroundResource(R.drawable.open_persion);
                    AppConfig.recoSwitch = 1;
                }

                // Report the new recommendation switch state to the server
                JSONObject object = new JSONObject();
                try {
                    // Sent as a string, so the body is {"status":"0"} or {"status":"1"}.
                    object.put("status", "" + AppConfig.recoSwitch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, object.toString());
                // Both callbacks are empty, so success and failure look the same to the user.
                RetrofitHttpManager.post("https://api.quizgame.example/behaviors/modify_reco_switch").requestBody(body).execute(new SimpleCallBack<String>() {

                    @Override
                    public void onSuccess(String data) {
                        handleResponse(data);
                    }

                    public void handleResponse(String data) {
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
            }
        });
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.setting_title_bg).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public String getPageName() {
        // Reports the same page name as PersonalSettingsReviewActivity.
        return "p_personal_settings";
    }
}
