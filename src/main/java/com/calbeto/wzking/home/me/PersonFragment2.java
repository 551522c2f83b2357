/*
 * Builds the "me" page: a header with the account's avatar, nickname and id, a two-column menu of
 * text entries, and a customer-service button. The fragment registers as an AccountManager
 * listener when its view is created and unregisters in onDestroyView. Account callbacks, a
 * successful logout from the menu and a visible-hint change all refresh the header through
 * updateUserInfo. A menu click passes the entry's text to handleMenuItem, which matches the same
 * literal strings put into the list, so labels and comparisons must change together.
 */
package com.calbeto.wzking.home.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.CustomerServiceLauncher;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;
import com.gyf.immersionbar.ImmersionBar;
import app.dialog.ThirdPartyKeys;
import app.dialog.TrackerReporter;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.me.setting.AboutUsActivity;
import com.calbeto.wzking.home.me.setting.PersonReviewAdapter;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 */
public class PersonFragment2 extends BaseFragment implements AccountManager.AccountListener {

    /**
     * Inflated layout that initViews reads every child from, so it must be assigned before
     * initViews runs.
     */
    private View rootView;
    TextView nickNameView;
    ImageView avatarView;
    TextView idView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person_market, container, false);
        // Paired with removeAccountListener in onDestroyView, so callbacks stop once this view is
        // gone.
        AccountManager.getInstance().addAccountListener(this);
        initViews();
        updateUserInfo();
        return rootView;
    }

    /**
     * Both branches load the same avatar with avatar_default as the fallback. Only the text
     * differs: the nickname and "id:" plus the user id when logged in, or "未登录" and an empty id
     * otherwise.
     */
    private void updateUserInfo() {
        if (AccountManager.getInstance().isLoggedIn()) {
            nickNameView.setText(AccountManager.getInstance().getNickName());
            idView.setText("id:" + AccountManager.getInstance().getUserId());
            ImageLoader.load(avatarView, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        } else {
            nickNameView.setText("未登录");
            idView.setText("");
            ImageLoader.load(avatarView, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        }
    }

    private void initViews() {
        avatarView = rootView.findViewById(R.id.img_user_avatar);
        nickNameView = rootView.findViewById(R.id.txt_user_nick_name);
        idView = rootView.findViewById(R.id.txt_user_id);

        // First fill, done without the login check or the "id:" prefix. onCreateView calls
        // updateUserInfo straight after to replace it.
        ImageLoader.load(avatarView, AccountManager.getInstance().getAvatarImage(), R.drawable.avatar_default);
        nickNameView.setText(AccountManager.getInstance().getNickName());
        idView.setText(AccountManager.getInstance().getUserId());

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        // Two columns, so the five entries form three rows, and the last row holds only "退出登录".
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // These strings are both the labels shown and the keys that handleMenuItem compares
        // against.
        List<String> dataList = new ArrayList<>();
        dataList.add("用户协议");
        dataList.add("隐私条款");
        dataList.add("账户注销");
        dataList.add("关于我们");
        dataList.add("退出登录");
        PersonReviewAdapter adapter = new PersonReviewAdapter(getActivity(), dataList);

        adapter.setItemClickListener(new PersonReviewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, String menuItem) {
                handleMenuItem(menuItem);
            }
        });
        recyclerView.setAdapter(adapter);

        final View customerServiceView = rootView.findViewById(R.id.btn_personal_kefu);
        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens customer service with the launcher's APP_KEY, then reports the click event
                // with no extra data.
                CustomerServiceLauncher.openCustomerService(CustomerServiceLauncher.APP_KEY);
                TrackerReporter.reportEvent("b_click_customer_service", null);
            }
        });

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the status bar and account info whenever the page becomes visible with its view.
        if (isVisibleToUser && !isPageHidden) {
            setStatusBar();
            updateUserInfo();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // setStatusBar does nothing unless the visible hint is set, so this styles the bar only
        // when resuming a visible page.
        setStatusBar();
    }

    @Override
    public void setStatusBar() {
        if (getUserVisibleHint()) {
            // Colors the status bar color_7077EA, fits content to system windows and uses dark
            // status-bar icons.
            ImmersionBar.with(this).statusBarColor(R.color.color_7077EA).fitsSystemWindows(true).statusBarDarkFont(true).init();
        }
    }

    /**
     * Picks the action by exact string match. An unknown label does nothing, and a null label
     * throws on equals.
     */
    public void handleMenuItem(String menuItem) {
        if (menuItem.equals("用户协议")) {
            // Each web page gets "from" set to "p_user", a title, and a title-color flag. The
            // agreement and privacy pages also get a title background and a light title.
            X5WebViewActivity.startWebViewActivity(getActivity(), ThirdPartyKeys.getUserAgreementUrl(), new X5WebViewActivity.IntentConfigurer() {
                @Override
                public void configure(Intent intent) {
                    intent.putExtra("from", "p_user");
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("titleBg", R.drawable.account_privacy);
                    intent.putExtra("key_title_color_black", false);
                }
            });
        } else if (menuItem.equals("隐私条款")) {
            X5WebViewActivity.startWebViewActivity(getActivity(), ThirdPartyKeys.getPrivacyPolicyUrl(), new X5WebViewActivity.IntentConfigurer() {
                @Override
                public void configure(Intent intent) {
                    intent.putExtra("from", "p_user");
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("titleBg", R.drawable.private_policy);
                    intent.putExtra("key_title_color_black", false);
                }
            });
        } else if (menuItem.equals("账户注销")) {
            // Unlike the two pages above, this page gets no titleBg, and its title color flag is
            // true.
            X5WebViewActivity.startWebViewActivity(getActivity(), ThirdPartyKeys.getUnregisterAccountUrl(), new X5WebViewActivity.IntentConfigurer() {
                @Override
                public void configure(Intent intent) {
                    intent.putExtra("from", "p_user");
                    intent.putExtra("title", "账号注销");
                    intent.putExtra("key_title_color_black", true);
                }
            });
        } else if (menuItem.equals("关于我们")) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        } else if (menuItem.equals("退出登录")) {
            // Only a logged-in account that is not a tourist is logged out. A logged-out user or a
            // tourist is shown the dialog from showWxLoginDialog instead.
            if (!AccountManager.getInstance().isLoggedIn()) {
                DialogHelper.showWxLoginDialog(getActivity());
            } else if (AccountManager.getInstance().isTourist()) {
                DialogHelper.showWxLoginDialog(getActivity());
            } else {
                AccountManager.getInstance().logoutAccount(true);
                // Redraws the header at once after logoutAccount, so the page does not depend on a
                // listener callback to show the logged-out state.
                updateUserInfo();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeAccountListener(this);
    }

    @Override
    public void accountStateChange() {
        updateUserInfo();
    }

    @Override
    public void updateAccountInfo() {
        updateUserInfo();
    }

    @Override
    public String getPageName() {
        // The same "p_user" value that handleMenuItem passes as "from" to each web page.
        return "p_user";
    }

}
