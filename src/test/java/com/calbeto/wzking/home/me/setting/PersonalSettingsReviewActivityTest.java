/*
 * Checks the settings variant that the exchange page's setting icon opens while reviewingUi is 1.
 * Logging out from its list needs no confirmation step and closes the screen. A fresh copy started
 * from the same intent then offers a login, and once that login is done through the dialog the
 * same screen switches back to its logged-in state.
 */
package com.calbeto.wzking.home.me.setting;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dialog.AccountManager;
import app.dialog.AppConfig;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.FreshProcessTestBase;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.answer.ExchangeActivity;

import org.junit.Test;

public class PersonalSettingsReviewActivityTest extends FreshProcessTestBase {

    @Test
    public void reviewSettingsLogOutAndOfferTheLoginWhenLoggedOut() throws Exception {
        useData("reviewing_ui");
        HomeActivity home = startHome();
        // The reviewing flag is set from the sample data after the start; the exchange page is
        // opened only once it is set, so the icon leads to the review screen.
        idleUntil(() -> AppConfig.reviewingUi == 1, 5000);
        ExchangeActivity exchange = start(ExchangeActivity.class, new Intent(home, ExchangeActivity.class));
        exchange.findViewById(R.id.img_setting).performClick();
        Intent open = nextStarted(exchange, PersonalSettingsReviewActivity.class);

        PersonalSettingsReviewActivity settings = start(PersonalSettingsReviewActivity.class, open);
        View root = settings.getWindow().getDecorView();
        assertEquals("退出登录", ((TextView) settings.findViewById(R.id.tv_logout)).getText().toString());
        assertTrue(shownTexts(root).contains("id:u1001"));
        clickText(settings.findViewById(R.id.recyclerview), "退出登录");
        // Logout happens on the click itself, with no dialog, and the screen closes.
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());

        // The same intent again: now logged out, the button reads as a login prompt and opens the
        // login dialog.
        PersonalSettingsReviewActivity loggedOut = start(PersonalSettingsReviewActivity.class, open);
        TextView logout = loggedOut.findViewById(R.id.tv_logout);
        assertEquals("立即登录", logout.getText().toString());
        assertTrue(shownTexts(loggedOut.getWindow().getDecorView()).contains("未登录"));
        logout.performClick();
        ((CheckBox) latestDialog().findViewById(R.id.dialog_login_agree)).setChecked(true);
        latestDialog().findViewById(R.id.dialog_login_wechat).performClick();
        idleUntil(() -> AccountManager.getInstance().isLoggedIn(), 5000);
        // The label on this same instance updates after login without restarting it.
        assertEquals("退出登录", logout.getText().toString());
        assertTrue(shownTexts(loggedOut.getWindow().getDecorView()).contains("id:u1001"));
    }
}
