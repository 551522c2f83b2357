/*
 * Shows the current account's avatar, nickname and id above a two-column grid of menu titles, and
 * routes each grid tap through handleMenuItem by exact title match. Several items in the layout
 * also carry their own click listeners, which open the same web pages or the about screen
 * directly. All account data comes from the AccountManager singleton. refreshLoginState rewrites
 * the header text and the logout button label from that state. Both account callbacks rerun
 * initViews, and an EventBus event with code 3 closes the screen.
 */
package com.calbeto.wzking.home.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.CustomerServiceLauncher;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gyf.immersionbar.ImmersionBar;
import app.dialog.ThirdPartyKeys;
import app.dialog.TrackerReporter;

import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen with a fixed two-column list of entries. It registers with EventBus and
 * AccountManager in onCreate and removes both registrations in onDestroy.
 */
public class PersonalSettingsReviewActivity extends AppBoxBaseActivity implements AccountManager.AccountListener {

    /**
     * Bound in initViews and rebound each time it runs, including from the account callbacks, so
     * they always point at views of the current content layout.
     */
    ImageView avatarImage;
    TextView nickNameText;
    TextView userIdText;
    TextView logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_review_settings);

        // Must run before setupClickListeners, because logoutButton is only assigned inside
        // initViews and would still be null at its setOnClickListener call.
        initViews();

        setupClickListeners();
        EventBus.getDefault().register(this);
        AccountManager.getInstance().addAccountListener(this);
    }

    private void setupClickListeners() {
        // Opens customer service through CustomerServiceLauncher and reports a tracking event with
        // null parameters.
        findViewById(R.id.btn_personal_kefu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CustomerServiceLauncher.openCustomerService(CustomerServiceLauncher.APP_KEY);
                TrackerReporter.reportEvent("b_click_customer_service", null);
            }
        });


        // The header only reacts for tourists or users who are not logged in, who get
        // DialogHelper.showWxLoginDialog; for a fully logged-in user a tap does nothing.
        findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AccountManager.getInstance().isTourist() || !AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(PersonalSettingsReviewActivity.this);
                }
            }
        });


        // Despite its id, this item opens the user-agreement URL with the same extras as the
        // "用户协议" entry in handleMenuItem.
        findViewById(R.id.item_customer_service).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                X5WebViewActivity.startWebViewActivity(PersonalSettingsReviewActivity.this,
                        ThirdPartyKeys.getUserAgreementUrl(), new X5WebViewActivity.IntentConfigurer() {

                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "用户协议");
                        i.putExtra("titleBg", R.drawable.account_privacy);
                        i.putExtra("key_title_color_black", false);
                    }
                });
            }
        });


        // Despite its id, this item opens the privacy-policy URL, matching the "隐私条款" branch of
        // handleMenuItem.
        findViewById(R.id.item_customer_rules).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                X5WebViewActivity.startWebViewActivity(PersonalSettingsReviewActivity.this,
                        ThirdPartyKeys.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "隐私政策");
                        i.putExtra("titleBg", R.drawable.private_policy);
                        i.putExtra("key_title_color_black", false);
                    }
                });
            }
        });


        // The unregister page differs from the other two web pages: it gets no titleBg extra and
        // uses a black title color.
        findViewById(R.id.item_unregister_account).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                X5WebViewActivity.startWebViewActivity(PersonalSettingsReviewActivity.this,
                        ThirdPartyKeys.getUnregisterAccountUrl(), new X5WebViewActivity.IntentConfigurer() {
                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "账号注销");
                        i.putExtra("key_title_color_black", true);
                    }
                });
            }
        });


        findViewById(R.id.item_about_us).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(PersonalSettingsReviewActivity.this, AboutUsActivity.class));
            }
        });


        // Only a real logged-in, non-tourist account is logged out. The screen then stays open
        // with relabelled text, unlike the grid's logout entry, which also finishes. Anyone else
        // gets the login dialog.
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
                    AccountManager.getInstance().logoutAccount(true);
                    refreshLoginState();
                } else {
                    DialogHelper.showWxLoginDialog(PersonalSettingsReviewActivity.this);
                }
            }
        });


        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The null check lets this run safely before initViews has bound the views. A logged-in
     * account shows its nickname and "id:" plus the user id. Otherwise the name reads "未登录", the
     * id is cleared and the button invites login. A tourist counts as logged in here whenever
     * isLoggedIn returns true.
     */
    private void refreshLoginState() {
        if (logoutButton == null) {
            return;
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            logoutButton.setText("退出登录");
            nickNameText.setText(AccountManager.getInstance().getNickName());
            userIdText.setText("id:" + AccountManager.getInstance().getUserId());
        } else {
            nickNameText.setText("未登录");
            userIdText.setText("");
            logoutButton.setText("立即登录");
        }
    }

    /**
     * Delivered on the main thread. Only code 3 closes this screen, and every other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentRefreshMessageEvent event) {
        if (event.code == 3) {
            finish();
        }
    }

    /**
     * Each call creates a new layout manager, list and adapter, replacing any previous ones. It
     * also reloads the avatar and ends with refreshLoginState.
     */
    private void initViews() {
        avatarImage = findViewById(R.id.img_user_avatar);
        logoutButton = findViewById(R.id.tv_logout);
        nickNameText = findViewById(R.id.txt_user_nick_name);
        userIdText = findViewById(R.id.txt_user_id);

        // Uses avatar_default as the placeholder and fallback image for the account's avatar.
        ImageLoader.load(avatarImage, AccountManager.getInstance().getAvatarImage(),
                R.drawable.avatar_default);

        nickNameText.setText(AccountManager.getInstance().getNickName());
        // This raw id is overwritten by refreshLoginState at the end of this method, which adds
        // the "id:" prefix or clears it when logged out.
        userIdText.setText(AccountManager.getInstance().getUserId());
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        // These titles are matched by exact string in handleMenuItem. Changing one here without
        // changing it there leaves that entry doing nothing. Two entries open pages whose titles
        // differ from their list labels.
        List<String> dataList = new ArrayList<>();
        dataList.add("用户协议");
        dataList.add("隐私条款");
        dataList.add("账户注销");
        dataList.add("关于我们");
        dataList.add("退出登录");
        PersonReviewAdapter adapter = new PersonReviewAdapter(PersonalSettingsReviewActivity.this, dataList);
        adapter.setItemClickListener(new PersonReviewAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View v, String title) {
                handleMenuItem(title);
            }
        });
        recyclerview.setAdapter(adapter);
        // Runs last so that its login-dependent text wins over the plain values set above.
        refreshLoginState();
    }

    /**
     * Compares with equals, so title must not be null. A title matching none of the five labels is
     * ignored.
     */
    public void handleMenuItem(String title) {
        if (title.equals("用户协议")) {
            X5WebViewActivity.startWebViewActivity(PersonalSettingsReviewActivity.this,
                    ThirdPartyKeys.getUserAgreementUrl(), new X5WebViewActivity.IntentConfigurer() {
                @Override
                public void configure(Intent i) {
                    i.putExtra("from", "p_user");
                    i.putExtra("title", "用户协议");
                    i.putExtra("titleBg", R.drawable.account_privacy);
                    i.putExtra("key_title_color_black", false);
                }
            });
        } else if (title.equals("隐私条款")) {
            X5WebViewActivity.startWebViewActivity(PersonalSettingsReviewActivity.this,
                    ThirdPartyKeys.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentConfigurer() {

                @Override
                public void configure(Intent i) {
                    i.putExtra("from", "p_user");
                    i.putExtra("title", "隐私政策");
                    i.putExtra("titleBg", R.drawable.private_policy);
                    i.putExtra("key_title_color_black", false);
                }
            });
        } else if (title.equals("账户注销")) {
            // Opens the unregister page with the same extras as the item_unregister_account
            // listener.
            X5WebViewActivity.startWebViewActivity(PersonalSettingsReviewActivity.this,
                    ThirdPartyKeys.getUnregisterAccountUrl(), new X5WebViewActivity.IntentConfigurer() {

                @Override
                public void configure(Intent i) {
                    i.putExtra("from", "p_user");
                    i.putExtra("title", "账号注销");
                    i.putExtra("key_title_color_black", true);
                }
            });
        } else if (title.equals("关于我们")) {
            startActivity(new Intent(PersonalSettingsReviewActivity.this, AboutUsActivity.class));
        } else if (title.equals("退出登录")) {
            // Logs out a real non-tourist account and then finishes the screen. The
            // refreshLoginState call only updates views that are about to close. Tourists and
            // logged-out users get the login dialog instead.
            if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
                AccountManager.getInstance().logoutAccount(true);
                refreshLoginState();
                finish();
            } else {
                DialogHelper.showWxLoginDialog(PersonalSettingsReviewActivity.this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Without removing these registrations, AccountManager and
        // EventBus would keep calling initViews or finish on a destroyed activity.
        AccountManager.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.color_7077EA).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public String getPageName() {
        return "p_personal_settings";
    }

    /**
     * Both account callbacks rebuild the whole screen through initViews rather than just
     * refreshing the text.
     */
    @Override
    public void accountStateChange() {
        initViews();
    }

    @Override
    public void updateAccountInfo() {
        initViews();
    }
}
