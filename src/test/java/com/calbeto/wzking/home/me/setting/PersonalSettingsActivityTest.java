/*
 * Covers the settings screen reached from the exchange page's setting icon and the screens behind
 * it: logging out through a confirmation dialog, the skin address form with its area popup,
 * validation, refusal and offline retry, and the personalized recommendation switch. openSettings
 * waits for the personalized config before building the screens. openAddress waits until the
 * address load has revealed the save button, so every address test starts from a loaded form.
 */
package com.calbeto.wzking.home.me.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.*;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.FreshProcessTestBase;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.answer.ExchangeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PersonalSettingsActivityTest extends FreshProcessTestBase {

    /** The settings screen as the exchange page's setting icon opens it. */
    private PersonalSettingsActivity openSettings() throws Exception {
        HomeActivity home = startHome();
        // The config arrives from a request after the home start; waiting makes sure it is set
        // before the settings screen is created.
        idleUntil(() -> AppConfig.personalizedConfig != null, 5000);
        ExchangeActivity exchange = start(ExchangeActivity.class, new Intent(home, ExchangeActivity.class));
        exchange.findViewById(R.id.img_setting).performClick();
        return start(PersonalSettingsActivity.class, nextStarted(exchange, PersonalSettingsActivity.class));
    }

    private SkinAddressActivity openAddress(PersonalSettingsActivity settings) throws Exception {
        settings.findViewById(R.id.item_skin_address).performClick();
        SkinAddressActivity address = start(SkinAddressActivity.class, nextStarted(settings, SkinAddressActivity.class));
        // The save button turns visible once the address has loaded; in the offline case it stays
        // INVISIBLE.
        idleUntil(() -> address.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE, 5000);
        return address;
    }

    @Test
    public void settingsShowTheUserAndLogOutThroughTheDialog() throws Exception {
        PersonalSettingsActivity settings = openSettings();
        assertTrue(shownTexts(settings.getWindow().getDecorView()).contains("小明"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_skin_address).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.personalized).getVisibility());

        settings.findViewById(R.id.tv_logout).performClick();
        // The first click only asks; the user is logged out only after the dialog's confirm, and
        // then the screen closes.
        assertTrue(AccountManager.getInstance().isLoggedIn());
        latestDialog().findViewById(R.id.dialog_confirm).performClick();
        idleFor(50);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", SpUtils.getString("file_user_account_data", "key_user_account_yid", ""));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void skinAddressLoadsChecksAndSavesThePlayerName() throws Exception {
        SkinAddressActivity address = openAddress(openSettings());
        TextView area = address.findViewById(R.id.tv_area);
        EditText name = address.findViewById(R.id.ed_name);
        // The form loads for the logged-in user and is filled with the saved area and player name.
        assertEquals("{\"userid\":\"u1001\"}", lastBody("behaviors/get_address"));
        assertEquals("android_qq", area.getText().toString());
        assertEquals("小明的游戏账号", name.getText().toString());

        name.setText("");
        address.findViewById(R.id.btn_save).performClick();
        // An empty name is rejected on the spot with a toast.
        assertEquals("请输入玩家名", ShadowToast.getTextOfLatestToast());

        address.findViewById(R.id.lay_area).performClick();
        // The area comes from the latest popup window, whose ios entry sets the label to iOS.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ios).performClick();
        assertEquals("iOS", area.getText().toString());
        name.setText("阿明");
        address.findViewById(R.id.btn_save).performClick();
        // A successful save closes the form; its request carries the user id, the chosen channel
        // and the new name.
        idleUntil(address::isFinishing, 5000);
        JSONObject sent = new JSONObject(lastBody("behaviors/make_address"));
        assertEquals("u1001", sent.getString("userid"));
        assertEquals("iOS", sent.getString("skin_channel"));
        assertEquals("阿明", sent.getString("player_name"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skinAddressKeepsTheFormOnRefusalAndRetriesAfterANetworkFailure() throws Exception {
        useData("address_refused");
        PersonalSettingsActivity settings = openSettings();
        SkinAddressActivity address = openAddress(settings);
        address.findViewById(R.id.btn_save).performClick();
        // A refused save toasts the server's message and keeps the form open for editing.
        idleUntil(() -> "玩家名不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(address.isFinishing());

        // With the backend down, a new form shows the retry layout and leaves the save button
        // INVISIBLE.
        backend.stop();
        settings.findViewById(R.id.item_skin_address).performClick();
        SkinAddressActivity offline = start(SkinAddressActivity.class, nextStarted(settings, SkinAddressActivity.class));
        View retry = offline.findViewById(R.id.layout_net_empty);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.btn_save).getVisibility());
        backend.start();
        // Writes the restarted backend's base URL to backend.url before the retry.
        System.setProperty("backend.url", backend.getBaseUrl());
        retry.performClick();
        idleUntil(() -> offline.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE, 5000);
        // A successful retry shows the save button again and removes the retry layout as GONE.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void personalizedSwitchSendsEachNewState() throws Exception {
        PersonalSettingsActivity settings = openSettings();
        settings.findViewById(R.id.personalized).performClick();
        PersonalizedActivity page = start(PersonalizedActivity.class, nextStarted(settings, PersonalizedActivity.class));
        View box = page.findViewById(R.id.checkbox_icon);
        assertEquals(R.drawable.open_persion, shadowOf(box.getBackground()).getCreatedFromResId());

        box.performClick();
        // The click flips AppConfig.recoSwitch and the icon at once; the request follows and
        // carries the new state as a string.
        assertEquals(0, AppConfig.recoSwitch);
        assertEquals(R.drawable.close_persion, shadowOf(box.getBackground()).getCreatedFromResId());
        idleUntil(requested("behaviors/modify_reco_switch"), 10000);
        assertEquals("{\"status\":\"0\"}", lastBody("behaviors/modify_reco_switch"));

        box.performClick();
        // The second click turns the switch back on, and the second request sends status 1.
        idleUntil(() -> count("behaviors/modify_reco_switch") == 2, 5000);
        assertEquals("{\"status\":\"1\"}", lastBody("behaviors/modify_reco_switch"));
        assertEquals(1, AppConfig.recoSwitch);
    }
}
