/*
 * Follows the network work the home screen does at start: the login path chosen from the stored
 * yid, the account state stored after it, the behaviors/info request that follows a login, and the
 * configs applied to AppConfig and the tab config. Preferences are written before startHome, and
 * one test stops the backend to see which stored values survive failing requests.
 */
package com.calbeto.wzking.home;

import static org.junit.Assert.*;

import app.dialog.*;

import org.junit.Test;

public class StartupTasksTest extends FreshProcessTestBase {

    /**
     * Preference file that holds the stored yid under key_user_account_yid.
     */
    private static final String ACCOUNT = "file_user_account_data";

    @Test
    public void firstStartSignsInAsTouristAndAppliesTheConfigs() throws Exception {
        // With no stored yid the start takes the tourist login and never the auto login.
        startHome();
        assertTrue(requestedPaths().contains("login/tourists_submit"));
        assertFalse(requestedPaths().contains("login/auto_submit"));
        AccountManager account = AccountManager.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals("yid_demo_1001", account.getYid());
        assertEquals("yid_demo_1001", SpUtils.getString(ACCOUNT, "key_user_account_yid", ""));
        // The behaviors/info body carries only the yid the login returned.
        assertEquals("{\"yid\":\"yid_demo_1001\"}", lastBody("behaviors/info"));
        assertEquals("小明", account.getNickName());

        // The config values arrive after the start, so the test waits up to 5 s for both URLs.
        idleUntil(() -> "https://h5.example/share_video".equals(AppConfig.shareVideoUrl)
                && "https://h5.example/help_center".equals(AppConfig.helpCenterUrl), 5000);
        assertEquals(5, AppConfig.needLevel);
        assertEquals("https://h5.example/agreement/user", AppConfig.userAgreementUrl);
        assertEquals(1, AppConfig.skinAddressSwitch);
        assertNotNull(AppConfig.personalizedConfig);
        // The tab config is stored under tab_config/config; the default data lists four tabs.
        idleUntil(() -> !SpUtils.getString("tab_config", "config", "").isEmpty(), 5000);
        assertEquals(4, TabIndexManager.getTabItems().size());
    }

    @Test
    public void storedAccountSignsInAgainWithTheAutoLogin() throws Exception {
        // A stored yid makes the start use the auto login instead.
        SpUtils.putString(ACCOUNT, "key_user_account_yid", "yid_demo_1001");
        startHome();
        assertTrue(requestedPaths().contains("login/auto_submit"));
        assertFalse(requestedPaths().contains("login/tourists_submit"));
        assertTrue(AccountManager.getInstance().loginSuccess);
        assertFalse(AccountManager.getInstance().isTourist());
        assertEquals("yid_demo_1001", AccountManager.getInstance().getYid());
    }

    @Test
    public void refusedAutoLoginFallsBackToATouristLogin() throws Exception {
        useData("auto_login_refused");
        SpUtils.putString(ACCOUNT, "key_user_account_yid", "yid_expired");
        // Waits until the tourist yid is set and the user info has loaded after the refused auto
        // login.
        startHome(() -> "yid_tourist_2002".equals(AccountManager.getInstance().getYid())
                && AccountManager.getInstance().infoLoaded);
        // The auto login must be requested before the tourist login it falls back to.
        assertTrue(requestedPaths().indexOf("login/auto_submit") < requestedPaths().indexOf("login/tourists_submit"));
        assertEquals("yid_tourist_2002", SpUtils.getString(ACCOUNT, "key_user_account_yid", ""));
        assertEquals("{\"yid\":\"yid_tourist_2002\"}", lastBody("behaviors/info"));
    }

    @Test
    public void failingNetworkKeepsTheStoredAccountAndTheStoredTabs() throws Exception {
        SpUtils.putString(ACCOUNT, "key_user_account_yid", "yid_demo_1001");
        SpUtils.putString("tab_config", "config", "{\"code\":1,\"data\":{\"navigation_list\":["
                + "{\"index\":0,\"navigation_key\":\"key_answer_page\"},"
                + "{\"index\":1,\"navigation_key\":\"key_my_page\"}]}}");
        // The backend stops before the start, so every request fails and only stored values
        // remain.
        backend.stop();
        HomeActivity home = startHome(() -> TabIndexManager.getTabItems().size() == 2);
        idleFor(300);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("yid_demo_1001", AccountManager.getInstance().getYid());
        assertFalse(AccountManager.getInstance().infoLoaded);
        // The pager still has four pages although TabIndexManager holds the two stored tabs.
        assertEquals(4, home.viewPager.getAdapter().getCount());
    }
}
