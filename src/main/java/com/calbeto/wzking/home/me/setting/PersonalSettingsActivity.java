/*
 * Shows the personal settings screen: the user's avatar, nickname and id from AccountManager, and
 * entries for help, agreement, privacy and account-removal pages in X5WebViewActivity. It also has
 * entries for the about, personalization and skin-address screens, and for logout. onCreate fills
 * the user info, wires the clicks, then registers with EventBus and as an AccountManager listener,
 * and onDestroy removes both registrations. Account changes rerun refreshUserInfo, and a refresh
 * event with code 3 closes the screen.
 */
package com.calbeto.wzking.home.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.AccountManager;
import app.dialog.AppConfig;
import app.dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import app.dialog.ImageLoader;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.ThirdPartyKeys;

import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人设置
 */
public class PersonalSettingsActivity extends AppBoxBaseActivity implements AccountManager.AccountListener {
    /**
     * Bound by refreshUserInfo on each call rather than once in onCreate.
     */
    ImageView avatar;
    TextView nickName;
    TextView userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        refreshUserInfo();
        setupClickListeners();
        // Registered only after the views are set up. onDestroy undoes both registrations; without
        // that, the destroyed activity would stay subscribed and keep receiving callbacks.
        EventBus.getDefault().register(this);
        AccountManager.getInstance().addAccountListener(this);
    }

    private void setupClickListeners() {
        findViewById(R.id.item_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each web entry passes "from" and a title-color flag. The help page asks for a
                // black title, while the agreement and privacy pages pass a "titleBg" drawable and
                // false.
                X5WebViewActivity.startWebViewActivity(PersonalSettingsActivity.this, AppConfig.helpCenterUrl, new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "常见问题");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }
        });
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.item_customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5WebViewActivity.startWebViewActivity(PersonalSettingsActivity.this, ThirdPartyKeys.getUserAgreementUrl(), new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("titleBg", R.drawable.account_privacy);
                        intent.putExtra("key_title_color_black", false);
                    }
                });
            }
        });
        findViewById(R.id.item_customer_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5WebViewActivity.startWebViewActivity(PersonalSettingsActivity.this, ThirdPartyKeys.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("titleBg", R.drawable.private_policy);
                        intent.putExtra("key_title_color_black", false);

                    }
                });
            }
        });
        findViewById(R.id.item_unregister_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry sets no "title" extra, unlike the other web pages.
                X5WebViewActivity.startWebViewActivity(PersonalSettingsActivity.this, ThirdPartyKeys.getUnregisterAccountUrl(), new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("titleBg", R.drawable.account_unregister);
                        intent.putExtra("key_title_color_black", false);
                    }
                });
            }
        });
        findViewById(R.id.item_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalSettingsActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.personalized).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalSettingsActivity.this, PersonalizedActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in account that is not a tourist gets a confirmation dialog. A tourist
                // or logged-out user is logged out at once with true, and the screen closes.
                if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
                    DialogHelper.showLogoutDialog(PersonalSettingsActivity.this);
                } else {
                    AccountManager.getInstance().logoutAccount(true);
                    finish();
                }
            }
        });
        FrameLayout skinAddressItem = findViewById(R.id.item_skin_address);
        // Only a switch value of 1 shows the entry. The listener below is attached either way, but
        // a GONE view cannot be tapped.
        if (AppConfig.skinAddressSwitch == 1) {
            skinAddressItem.setVisibility(View.VISIBLE);
        } else {
            skinAddressItem.setVisibility(View.GONE);
        }
        skinAddressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalSettingsActivity.this, SkinAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the main thread, so finish is called from the UI thread; events with any other code
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentRefreshMessageEvent event) {
        if (event.code == 3) {
            finish();
        }
    }

    private void refreshUserInfo() {
        // Views are looked up again on every call, because this runs from onCreate and from both
        // account callbacks.
        avatar = findViewById(R.id.img_user_avatar);
        nickName = findViewById(R.id.txt_user_nick_name);
        userId = findViewById(R.id.txt_user_id);

        ImageLoader.load(avatar, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        nickName.setText(AccountManager.getInstance().getNickName());
        userId.setText(AccountManager.getInstance().getUserId());

        // personalizedMode must be non-null here, since equals is called on it.
        if (AppConfig.personalizedMode.equals("s")) {
            findViewById(R.id.personalized).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.personalized).setVisibility(View.GONE);
        }

        // This second check runs right after the first and always sets the visibility again. In
        // effect, only whether personalizedConfig is null decides if the entry shows.
        if (AppConfig.personalizedConfig != null) {
            findViewById(R.id.personalized).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.personalized).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initImmersionBar() {
        // Status bar uses the settings title color with dark icons, and fitsSystemWindows(false)
        // lets the layout extend under it.
        ImmersionBar.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .init();
    }

    /**
     * Both account callbacks simply redraw the user info from AccountManager.
     */
    @Override
    public void accountStateChange() {
        refreshUserInfo();

    }

    @Override
    public void updateAccountInfo() {
        refreshUserInfo();
    }

    @Override
    public String getPageName() {
        return "p_personal_settings";
    }
}
