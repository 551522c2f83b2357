/*
 * Exercises the profile tab of a freshly started home screen: the menu entries for the user
 * agreement and the about page, logging out, and logging back in or binding through the login
 * dialog, including the agreement checkbox guard and a server refusal. Each test picks its sample
 * account data before startHome. The same menu entry that logs a user out opens the login dialog
 * once nobody is logged in or the user is a tourist.
 */
package com.calbeto.wzking.home.me;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.dialog.AccountManager;
import app.dialog.SpUtils;

import com.appbox.baseutils.GlobalConfig;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.FreshProcessTestBase;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.me.setting.AboutUsActivity;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PersonFragment2Test extends FreshProcessTestBase {

    private View myTab(HomeActivity home) {
        // Tab index 3 is the profile tab; the page view comes from the PersonFragment2 instance.
        clickTab(home, 3);
        return fragment(home, PersonFragment2.class).getView();
    }

    /** The login dialog, agreement ticked, from the menu entry of a logged-out user or a tourist. */
    private Dialog openLogin(View page) {
        clickText(page, "退出登录");
        Dialog dialog = latestDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_login_agree)).setChecked(true);
        return dialog;
    }

    @Test
    public void menuOpensTheAgreementPageAndAboutUs() throws Exception {
        HomeActivity home = startHome();
        View page = myTab(home);
        assertTrue(shownTexts(page).contains("小明"));
        assertTrue(shownTexts(page).contains("id:u1001"));

        clickText(page, "用户协议");
        // The agreement opens in the web activity, with its URL and title passed as extras.
        Intent web = nextStarted(home, X5WebViewActivity.class);
        assertEquals("https://h5.example/agreement/user", web.getStringExtra("url"));
        assertEquals("用户协议", web.getStringExtra("title"));

        clickText(page, "关于我们");
        AboutUsActivity about = start(AboutUsActivity.class, nextStarted(home, AboutUsActivity.class));
        // The about page shows the running version name and channel taken from the global config.
        assertTrue(shownTexts(about.getWindow().getDecorView()).contains("版本号：" + GlobalConfig.getInstance().getVersionName()));
        assertTrue(shownTexts(about.getWindow().getDecorView()).contains("渠道：" + GlobalConfig.getInstance().getChannel()));
    }

    @Test
    public void logoutThenWechatLoginFromTheMyTab() throws Exception {
        HomeActivity home = startHome();
        View page = myTab(home);
        // Logging out clears the stored account id, and the page falls back to its logged-out
        // text.
        clickText(page, "退出登录");
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", SpUtils.getString("file_user_account_data", "key_user_account_yid", ""));
        assertTrue(shownTexts(page).contains("未登录"));

        Dialog dialog = openLogin(page);
        ((CheckBox) dialog.findViewById(R.id.dialog_login_agree)).setChecked(false);
        dialog.findViewById(R.id.dialog_login_wechat).performClick();
        assertEquals(home.getString(R.string.dialog_login_need_agree), ShadowToast.getTextOfLatestToast());
        assertFalse(requestedPaths().contains("login/wechat_submit"));

        ((CheckBox) dialog.findViewById(R.id.dialog_login_agree)).setChecked(true);
        dialog.findViewById(R.id.dialog_login_wechat).performClick();
        // With the agreement ticked the dialog closes at once; the profile refreshes after the
        // submit answers with the sample user.
        assertFalse(dialog.isShowing());
        idleUntil(() -> shownTexts(page).contains("id:u1001"), 5000);
        assertTrue(lastBody("login/wechat_submit").startsWith("{\"wechat_code\":\"wx_code_"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shownTexts(page).contains("小明"));
    }

    @Test
    public void touristBindsWechatInsteadOfLoggingOut() throws Exception {
        useData("tourist_user");
        HomeActivity home = startHome();
        assertTrue(AccountManager.getInstance().isTourist());
        // A tourist counts as logged in, yet the menu entry opens the login dialog instead of
        // logging out.
        Dialog dialog = openLogin(myTab(home));
        assertTrue(AccountManager.getInstance().isLoggedIn());
        dialog.findViewById(R.id.dialog_login_wechat).performClick();
        idleUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A tourist's code goes to the bind path and never to the regular login submit.
        assertTrue(lastBody("login/tourists_bind_wechat").startsWith("{\"wechat_code\":\"wx_code_"));
        assertFalse(requestedPaths().contains("login/wechat_submit"));
    }

    @Test
    public void refusedWechatLoginShowsTheServerMessage() throws Exception {
        useData("wechat_login_refused");
        HomeActivity home = startHome();
        View page = myTab(home);
        clickText(page, "退出登录");
        openLogin(page).findViewById(R.id.dialog_login_wechat).performClick();
        // The refusal's own message is toasted, and the user stays logged out.
        idleUntil(() -> "微信授权已失效".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(shownTexts(page).contains("未登录"));
    }
}
