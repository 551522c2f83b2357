/*
 * Drives HomeActivity's tabs, bar notification, server navigation, refused login, reviewing config
 * and share view under Robolectric. Each test starts the home screen with startHome and then acts
 * on it through tab clicks, EventBus posts, onNewIntent calls or local broadcasts. Results are
 * read from the activity's viewPager and bottomNavigationView fields, from shadows of the
 * notification manager, web views and started activities, and from SpUtils preferences. Any choice
 * of served data, by useData or by rewriting config.json, is made before startHome so the start
 * sees it.
 */
package com.calbeto.wzking.home;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.*;

import com.appbox.baseutils.GlobalConfig;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.AnswerFragment;
import com.calbeto.wzking.home.joy.CardMainFragment;
import com.calbeto.wzking.home.me.PersonFragment2;
import com.calbeto.wzking.home.pk.PkMoneyFragment;
import com.calbeto.wzking.home.task.TaskFragment;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.x5Webview.X5BaseWebView;
import com.lannevel.box.x5Webview.X5WebViewShareActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HomeActivityTest extends FreshProcessTestBase {

    @Test
    public void bottomNavigationEventsAndIntentsSwitchTheTabs() throws Exception {
        HomeActivity home = startHome();
        // With the default data the pager holds four pages, and the fragment lookups below expect
        // the answer, card, task and person tabs among them.
        assertEquals(4, home.viewPager.getAdapter().getCount());
        fragment(home, AnswerFragment.class);
        // The web container's first child is an X5BaseWebView, and its getView gives the WebView
        // whose shadow records the loaded URL.
        WebView h5 = (WebView) ((X5BaseWebView) ((ViewGroup) fragment(home, CardMainFragment.class).getView()
                .findViewById(R.id.view_card_main_web)).getChildAt(0)).getView();
        // The card page URL is the configured index prefix followed by the app's version name.
        assertEquals(AppConfig.mainIndexUrlPrefix + GlobalConfig.getInstance().getVersionName(), shadowOf(h5).getLastLoadedUrl());
        fragment(home, TaskFragment.class);
        fragment(home, PersonFragment2.class);

        // Index 3 is the fourth tab; the pager position and the navigation child's selected state
        // must both follow the click.
        clickTab(home, 3);
        assertEquals(3, home.viewPager.getCurrentItem());
        assertTrue(home.bottomNavigationView.getChildAt(3).isSelected());

        // A MessageEvent with code 2 and the task-page key should move the pager to index 2 once
        // the posted work has run in the idle time.
        EventBus.getDefault().post(new MessageEvent(2, "key_task_page"));
        idleFor(50);
        assertEquals(2, home.viewPager.getCurrentItem());

        // An intent carrying from=jump_home_from_x5 returns the pager to the first tab.
        home.onNewIntent(new Intent().putExtra("from", "jump_home_from_x5"));
        idleFor(50);
        assertEquals(0, home.viewPager.getCurrentItem());
    }

    @Test
    public void barMessageNotificationBringsBackTheAnswerTab() throws Exception {
        // Selects the bar_message data set before the start so the served replies include the bar
        // notification.
        useData("bar_message");
        HomeActivity home = startHome();
        // Leaving tab 0 first means the later return to index 0 can only come from the
        // notification tap.
        clickTab(home, 2);
        NotificationManager manager = home.getSystemService(NotificationManager.class);
        // Polls for up to 5000 ms until a notification is posted under
        // NotificationHelper.NOTIFICATION_ID.
        idleUntil(() -> shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID) != null, 5000);
        Notification bar = shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
        assertEquals("再答对2题升到Lv4", bar.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intent saved in the notification's PendingIntent is delivered twice, as two taps;
        // afterwards the stored count must read 3, while the default 1 passed to getInt would only
        // come back if the key were absent.
        Intent tap = shadowOf(bar.contentIntent).getSavedIntent();
        home.onNewIntent(tap);
        home.onNewIntent(tap);
        idleFor(50);
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(home.bottomNavigationView.getChildAt(0).isSelected());
        assertTrue(HomeActivity.isNotificationClick);
        assertEquals(3, SpUtils.getInt("file_user_data", "key_notification_count", 1));
    }

    @Test
    public void serverNavigationConfigBuildsTheNextHomeScreen() throws Exception {
        // Selects a navigation config that lists three tabs.
        useData("three_tab_navigation");
        HomeActivity first = startHome();
        // The first start still builds four pages; the three-tab config only shapes a later start,
        // once TabIndexManager holds its three items.
        assertEquals(4, first.viewPager.getAdapter().getCount());
        idleUntil(() -> TabIndexManager.getTabItems().size() == 3, 5000);

        HomeActivity next = startHome();
        assertEquals(3, next.viewPager.getAdapter().getCount());
        assertEquals(3, next.bottomNavigationView.getChildCount());
        // In the three-tab layout the pk page sits at position 1, between the answer and person
        // tabs.
        assertEquals(1, next.bottomNavigationView.getPosition("key_pk_page"));
        fragment(next, PkMoneyFragment.class);
        clickTab(next, 2);
        assertEquals(2, next.viewPager.getCurrentItem());
        // Clicking index 2 must make the person tab the user-visible one.
        assertTrue(fragment(next, PersonFragment2.class).getUserVisibleHint());
    }

    @Test
    public void refusedTouristLoginKeepsTheOtherTabsClosed() throws Exception {
        useData("tourist_login_refused");
        // startHome is given the condition that navigation_config was requested.
        HomeActivity home = startHome(requested("navigation_config"));
        // Waits up to 10 s for the tourist login request, then 300 ms more so the refused reply is
        // handled before the checks.
        idleUntil(requested("login/tourists_submit"), 10000);
        idleFor(300);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // Without a login the behaviors/info request is never made.
        assertFalse(requestedPaths().contains("behaviors/info"));
        clickTab(home, 3);
        // A click on tab 3 leaves the pager on the first tab while no one is logged in.
        assertEquals(0, home.viewPager.getCurrentItem());
    }

    @Test
    public void reviewingConfigShowsTheBottomBarOnAFreshStart() throws Exception {
        File config = new File(serveData(), "config.json");
        String json = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The replace matches only the exact text "reviewing": 0 with one space; a file written
        // differently stays unchanged and the wait below times out.
        Files.write(config.toPath(), json.replace("\"reviewing\": 0", "\"reviewing\": 1").getBytes(StandardCharsets.UTF_8));
        HomeActivity home = startHome();
        idleUntil(() -> AppConfig.reviewing == 1, 5000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_bottom).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void shareViewOpensTheInvitePage() throws Exception {
        HomeActivity home = startHome();
        View shareView = home.findViewById(R.id.share_view);
        View guide = home.findViewById(R.id.share_guide_bg);
        // invite_rule 1 with an invite_url makes the share view and its guide appear.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("update_share_stu")
                .putExtra("invite_rule", 1).putExtra("invite_url", "https://h5.example/invite"));
        idleFor(50);
        assertEquals(View.VISIBLE, shareView.getVisibility());
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The share view must lie wholly inside the window.
        assertTrue(shareView.getBottom() <= home.getWindow().getDecorView().getHeight());

        guide.performClick();
        // Clicking the guide opens the invite page, hides the guide and stores share_guide_first
        // as false.
        Intent invite = nextStarted(home, X5WebViewShareActivity.class);
        assertEquals("https://h5.example/invite", invite.getStringExtra("url"));
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(SpUtils.getBoolean("file_user_data", "share_guide_first", true));
        // The share page is built from the captured intent, so the URL check covers the handoff
        // from home.
        X5WebViewShareActivity page = start(X5WebViewShareActivity.class, invite);
        X5BaseWebView web = (X5BaseWebView) ((ViewGroup) page.findViewById(R.id.web_view_parent)).getChildAt(0);
        assertEquals("https://h5.example/invite", shadowOf((WebView) web.getView()).getLastLoadedUrl());
        ((JsBridge) shadowOf((WebView) web.getView()).getJavascriptInterface("JSObj"))
                .showShareBtn("https://h5.example/invite?from=u1001", "邀请好友", "一起答题赢皮肤", null);
        idleFor(50);
        // showShareBtn on the JSObj bridge starts a chooser whose inner intent text must end with
        // the link it was given.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://h5.example/invite?from=u1001"));

        clickTab(home, 1);
        // The share view shows only on the first tab: hidden on tab 1, back on tab 0.
        assertEquals(View.GONE, shareView.getVisibility());
        clickTab(home, 0);
        assertEquals(View.VISIBLE, shareView.getVisibility());
        shareView.performClick();
        assertEquals("https://h5.example/invite", nextStarted(home, X5WebViewShareActivity.class).getStringExtra("url"));

        // invite_rule 0 hides the share view again.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("update_share_stu").putExtra("invite_rule", 0));
        idleFor(50);
        assertEquals(View.GONE, shareView.getVisibility());
    }
}
