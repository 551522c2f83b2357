/*
 * Hosts the main tabbed screen: a ViewPager of fragments kept in step with a bottom navigation
 * bar, plus a floating share button with a first-run guide overlay. onCreate runs one-time process
 * setup behind a static flag, then requests permissions, registers receivers, EventBus and config
 * and account listeners, and schedules a delayed ad request. The pager itself is built only on the
 * first window focus, so viewPager and bottomNavigationView stay null until then and are
 * null-checked elsewhere. Tabs change through navigation clicks, swipes, EventBus messages with
 * code 2, and intents carrying "from" or "action" extras. The static currentPosition and the
 * inviteRule set by a local broadcast together decide when the share button shows, and onDestroy
 * undoes the registrations.
 */
package com.calbeto.wzking.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.dialog.AdInitManager;
import app.dialog.TabIndexHelper;
import app.dialog.TabIndexManager;
import app.dialog.StartupTasks;
import app.dialog.AccountManager;
import app.dialog.TrackerReporter;
import app.dialog.ConfigListener;
import app.dialog.AppConfig;
import app.dialog.DialogHelper;
import app.dialog.AdRequester;
import app.dialog.DensityUtil;
import app.dialog.ThirdPartyKeys;
import app.dialog.PermissionRequest;
import app.dialog.ForegroundChecker;
import app.dialog.PermissionDenied;
import app.dialog.PermissionGranted;
import app.dialog.PermissionFailed;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.Logger;
import app.dialog.SpUtils;
import app.dialog.StringUtils;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.CookieUtils;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.BottomNavigationView;
import com.calbeto.wzking.customview.ShareView;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.message.FragmentRefreshMessageEvent;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.x5Webview.X5WebViewShareActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppBoxBaseActivity implements AccountManager.AccountListener, ConfigListener, BottomNavigationView.OnItemClickListener {

    /**
     * Static, so it outlives any one HomeActivity: once set, a recreated activity skips ad, web
     * core and analytics setup for the rest of the process.
     */
    public static boolean isAdInit;
    /**
     * Static page index written by onPageSelected and read by onResume and initViewPager, so a new
     * instance restores the last selected tab.
     */
    private static int currentPosition;
    public static boolean isNotificationClick;
    public static long startTime;
    public static boolean isShowNotice4g = true;
    public static boolean isVideoHeightBig = false;
    /**
     * Multiplies the second value from DensityUtil.getScreenSize into the share view's top margin;
     * a value of 1000 gives a margin of 1420 px.
     */
    private static float scaleFactor = 1.42f;

    public ViewPager viewPager;
    public BottomNavigationView bottomNavigationView;
    /**
     * Filled by TabPagerAdapter.instantiateItem; every call appends, with no check for an entry
     * already present.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private List<TabIndexManager.TabItem> tabList;
    /**
     * Same code is used for the request, for forwarding results in onRequestPermissionsResult and
     * as the key of the three annotated permission handlers.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;
    private String[] locationPermissions = {

            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] phonePermissions = {

            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ShareView shareView;
    private View shareGuideBg;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an Activity start this screen; an action of
     * "start_home" is what onNewIntent treats as a notification click.
     */
    public static void startMainActivity(Context context, String action) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("action", action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Needs initViewPager to have run, since both viewPager and bottomNavigationView are
     * dereferenced without a null check.
     */
    public void setCurrentItem() {
        viewPager.setCurrentItem(bottomNavigationView.getPosition("key_my_page"));
        bottomNavigationView.selectTab(bottomNavigationView.getPosition("key_my_page"));
    }

    /**
     * Written only by InviteShareReceiver; until that broadcast arrives it is 0, so onResume and
     * onPageSelected never make the share view visible.
     */
    private int inviteRule;

    @Override
    public void onClick(int index, BottomNavigationView.Item tabItem) {
        // Only the first tab opens while logged out; other clicks are dropped. The pager moves to
        // tabItem.index, not to the click index, without a smooth scroll.
        if (index != 0 && !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(tabItem.index, false);
        }
    }

    @Override
    public void accountStateChange() {
    }

    @Override
    public void updateAccountInfo() {
        // Redraws the bar so it reflects the changed account; skipped before the first window
        // focus builds it.
        if (bottomNavigationView != null) {
            bottomNavigationView.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("AppBoxHomeActivity--", "onResume currIndex  " + currentPosition);
        // Same rule as onPageSelected: hidden off the first page, shown on it only when inviteRule
        // is 1, and otherwise left as it was.
        if (shareView != null) {
            if (currentPosition != 0) {
                shareView.setVisibility(View.GONE);
            } else {
                if (inviteRule == 1) {
                    shareView.setVisibility(View.VISIBLE);
                }
            }
        }
        Logger.debug("reviewing", AppConfig.reviewing + "  1");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the intent
        // that first created the activity.
        setIntent(intent);
        String from = intent.getStringExtra("from");
        Logger.debug("AppBoxHomeActivity--", "" + StringUtils.isEqual("jump_home_from_x5", from));
        // A "from" of "jump_home_from_x5" selects the key_answer_page tab, but only once the pager
        // exists.
        if (StringUtils.isEqual("jump_home_from_x5", from)) {
            if (bottomNavigationView != null && viewPager != null) {
                int tabPosition = bottomNavigationView.getPosition("key_answer_page");
                viewPager.setCurrentItem(tabPosition, true);
                bottomNavigationView.selectTab(tabPosition);
            }
        }

        String action = intent.getStringExtra("action");
        if ("start_home".equals(action)) {
            isNotificationClick = true;
            // Keeps a per-day count of notification clicks: the count is reset to 1 on a new day,
            // reported, then stored plus one for the next click.
            int notificationCount = SpUtils.getInt("file_user_data", "key_notification_count", 1);
            Calendar instance = Calendar.getInstance();
            int nowCalendar = instance.get(Calendar.DAY_OF_YEAR);

            int lastCalendar = SpUtils.getInt("file_user_data", "key_last_update_date", -1);

            int diff = nowCalendar - lastCalendar;
            // Any day-of-year other than the stored one counts as a new day; the -1 default makes
            // the first click ever reset too. A third click on the same day reports "3" and stores
            // 4.
            if (diff != 0) {
                SpUtils.putInt("file_user_data", "key_last_update_date", nowCalendar);
                notificationCount = 1;
            }

            Map<String, String> map = new HashMap<>();
            map.put("count", "" + notificationCount);
            TrackerReporter.reportEvent("u_click_notification", map);

            SpUtils.putInt("file_user_data", "key_notification_count", notificationCount + 1);

            if (bottomNavigationView != null && viewPager != null) {
                int tabPosition = bottomNavigationView.getPosition("key_answer_page");
                viewPager.setCurrentItem(tabPosition, true);
                bottomNavigationView.selectTab(tabPosition);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set on the window before super.onCreate so the screen stays on for as long as this
        // activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_home);
        shareGuideBg = findViewById(R.id.share_guide_bg);
        shareView = findViewById(R.id.share_view);

        Logger.debug("reviewing", AppConfig.reviewing + "  2");
        // Ad setup, the X5 web core, the TCAgent analytics SDK with the channel from GlobalConfig,
        // and AppConfig.requestActivation run at most once per process.
        if (!isAdInit) {
            isAdInit = true;
            AdInitManager.getInstance().init();
            initX5WebKit();
            TCAgent.LOG_ON = false;
            TCAgent.init(BaseApplication.getContext(), ThirdPartyKeys.getAnalyticsAppKey(), GlobalConfig.getInstance().getChannel());
            TCAgent.setReportUncaughtExceptions(true);
            AppConfig.requestActivation();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Size the share view to its content, push it down by the scaled screen value and pin it
        // to the right edge.
        layoutParams.topMargin = (int) (DensityUtil.getScreenSize(this)[1] * scaleFactor);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareView.setLayoutParams(layoutParams);
        bottomLayout = findViewById(R.id.lay_bottom);
        // Must come after bottomLayout is found, because onConfigLoaded dereferences it without a
        // null check.
        onConfigLoaded();
        initData();
        StartupTasks.start();

        // Registers for account callbacks; onDestroy removes this listener again.
        AccountManager.getInstance().addAccountListener(this);
        try {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // Each system UI visibility change re-applies the immersive flags, so bars the user
            // brings up are hidden again.
            decorView.setOnSystemUiVisibilityChangeListener(this::onSystemUiChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Applied at creation and again whenever the config comes in. */
    @Override
    public void onConfigLoaded() {
        Logger.debug("reviewing", "" + AppConfig.reviewing);
        // A flag value of exactly 1 shows the bottom layout and any other value hides it;
        // clearAnimation runs first so no running animation is left on the layout when its
        // visibility changes.
        if (AppConfig.reviewing == 1) {
            bottomLayout.clearAnimation();
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.clearAnimation();
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void onSystemUiChanged(int visibility) {
        applyImmersiveFlags(getWindow().getDecorView());
    }

    @Override
    public String getPageName() {
        return null;
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // With the default four tabs, every page stays attached once the pager has loaded it.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Restores the static position, so a recreated activity opens on the tab last selected in
        // this process.
        viewPager.setCurrentItem(currentPosition);
    }

    private void initData() {
        EventBus.getDefault().register(this);

        requestPermissions();

        tabList = new ArrayList<>();
        tabList.addAll(TabIndexManager.getTabItems());
        // Later config arrivals call onConfigLoaded again; onDestroy removes this listener.
        AppConfig.addListener(this);
        registerReceivers();
        //延迟
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after initData on the main thread, because the Handler is created
                // there; onDestroy does not cancel it.
                AdRequester.getInstance().request(HomeActivity.this, GlobalConfig.getInstance().getChannel());
            }
        }, 5000);

    }

    private int lastMessageCode = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Logger.debug("HomeActivityTag", "onMessageEvent code=" + messageEvent.messageCode + "oldCode=" + lastMessageCode);
        // Only code 2 changes the tab, taking the tab key from value; lastMessageCode is stored
        // just for the log line.
        if (messageEvent.messageCode == 2) {
            selectTab(messageEvent.value);
        }
        lastMessageCode = messageEvent.messageCode;
    }

    private void selectTab(String value) {
        // Before the first focus there is no navigation to pick the tab from.
        if (bottomNavigationView == null) {
            return;
        }
        // If the pager is still null the bar is updated alone.
        int tabPosition = bottomNavigationView.getPosition(value);
        if (viewPager != null) {
            viewPager.setCurrentItem(tabPosition, false);
        }
        bottomNavigationView.selectTab(tabPosition);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Sticky: once an empty or null tabList is seen, the adapter keeps using the four default
         * tabs even if tabList is filled later, so getCount and getItem stay consistent.
         */
        private boolean usesDefaultTabs = false;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (tabList == null || tabList.size() == 0) {
                usesDefaultTabs = true;
            }
            // Four default tabs when tabList is null, empty, or was seen that way before;
            // otherwise one page per tab item.
            return tabList == null || tabList.size() == 0 || usesDefaultTabs ? 4 : tabList.size();
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            String className;
            if (tabList == null || tabList.size() == 0 || usesDefaultTabs) {
                usesDefaultTabs = true;
                className = TabIndexHelper.getFragmentClassName(i, bundle);
            } else {
                className = TabIndexHelper.getTabFragmentName(tabList, i, bundle);
            }
            // The helper picks the fragment class for position i and fills bundle, which becomes
            // the fragment's arguments.
            return Fragment.instantiate(HomeActivity.this, className, bundle);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // The super call may return a fragment the FragmentManager already holds; the cast
            // assumes every tab fragment extends BaseFragment.
            fragments.add((BaseFragment) fragment);
            return fragment;
        }
    }

    private void registerReceivers() {
        //分钟修改注册
        IntentFilter timeTickFilter = new IntentFilter();
        // The system sends ACTION_TIME_TICK once a minute, and it only reaches receivers
        // registered in code like this one.
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        timeTickReceiver = new TimeTickReceiver();
        registerReceiver(timeTickReceiver, timeTickFilter);
        //分享tab只有在首页显示
        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction("update_share_stu");
        shareReceiver = new InviteShareReceiver();
        // Local registration means only broadcasts sent within this app's process with action
        // "update_share_stu" reach the share receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, shareFilter);
    }

    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    String currentTime = simpleDateFormat.format(new Date());
                    Logger.debug("devtag", "currentTime=" + currentTime);
                    // From "14:00" this takes "00", so the body below runs only at the top of each
                    // hour.
                    String minutes = currentTime.split(":")[1];
                    if ("00".equals(minutes)) {
                        // isForeground is inherited; at, say, 14:00 in the foreground the time
                        // matches timeSlots[7].
                        if (isForeground) {
                            for (int i = 0; i < timeSlots.length; i++) {
                                if (currentTime.equals(timeSlots[i])) {
                                    BottomNavigationView bottomNavigationView = HomeActivity.this.bottomNavigationView;
                                }
                            }
                        }
                    }
                    break;
                default:

                    break;
            }

        }
    }

    /**
     * Two-hour marks matched against the "HH:mm" time in TimeTickReceiver.
     */
    private String[] timeSlots = {"00:00", "02:00", "04:00", "06:00", "08:00", "10:00", "12:00", "14:00", "16:00", "18:00", "20:00", "22:00", "24:00"};
    private InviteShareReceiver shareReceiver;

    private void requestPermissions() {
        // Asks for location permissions too unless "denied_location" is stored as true in
        // "file_user_data", in which case only phone state and storage are requested.
        if (!SpUtils.getBoolean("file_user_data", "denied_location", false)) {
            PermissionRequest.with(this).requestCode(BASIC_PERMISSION_REQUEST_CODE).permissions(locationPermissions).request();
        } else {
            PermissionRequest.with(this).requestCode(BASIC_PERMISSION_REQUEST_CODE).permissions(phonePermissions).request();
        }
    }

    @PermissionFailed(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionNeverAskAgain() {
        Logger.debug("devtag", "OnMPermissionNeverAskAgain");
        // Shows the permission dialog and reports a true result with the location list to
        // ForegroundChecker. All three handlers end by initialising CookieUtils and posting
        // FragmentRefreshMessageEvent(4), so fragments refresh whatever the outcome.
        DialogHelper.createPermissionDialog(this, getResources().getString(R.string.dialog_permission_main_content)).show();
        ForegroundChecker.reportPermissionResult(true, locationPermissions);
        CookieUtils.init();
        EventBus.getDefault().post(new FragmentRefreshMessageEvent(4));
    }

    @PermissionDenied(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionDenied() {
        Logger.debug("devtag", "OnMPermissionDenied");
        // Reports a false result with the location permission list, then continues like the other
        // handlers.
        ForegroundChecker.reportPermissionResult(false, locationPermissions);
        CookieUtils.init();
        EventBus.getDefault().post(new FragmentRefreshMessageEvent(4));
    }

    @PermissionGranted(requestCode = BASIC_PERMISSION_REQUEST_CODE)
    public void OnMPermissionGranted() {
        Logger.debug("devtag", "requestLocationFailed OnMPermissionNeverAskAgain");
        // No dialog or report on success, only the shared cookie setup and fragment refresh.
        CookieUtils.init();
        EventBus.getDefault().post(new FragmentRefreshMessageEvent(4));
    }

    long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        Logger.debug("HomeActivityTag", "onBackPressed");
        // A second press within 1500 ms of the last one sends the user to the launcher without
        // finishing this activity. lastBackPressTime starts at 0, so the first press always takes
        // the toast branch; presses at 0 and 1.2 s go home, a press at 2 s would toast again.
        if (System.currentTimeMillis() - lastBackPressTime <= 1500) {
            try {
                Intent startMain = new Intent();
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setAction(Intent.ACTION_MAIN);
                startActivity(startMain);
            } catch (Exception se) {
                finish();
                System.exit(0);
            }
        } else {
            // Starts a new 1500 ms window from this press.
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each step is guarded, yet an exception from any one skips the remaining unregisters and
        // is dropped without a log.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            AppConfig.removeListener(this);
            AccountManager.getInstance().removeAccountListener(this);
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
            }
            if (shareReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("devtag", "onRequestPermissionsResult requestCode:" + requestCode);
        // Results for other codes go only to the superclass; this code is handed to
        // PermissionRequest along with the activity whose annotated handlers are keyed on it.
        if (requestCode == BASIC_PERMISSION_REQUEST_CODE) {
            PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private TimeTickReceiver timeTickReceiver;
    private RelativeLayout bottomLayout;

    /**
     * Makes initViewPager run exactly once, on the first gain of window focus after onCreate.
     */
    private boolean isFirstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus changes leave the pager as it is.
        if (hasFocus && isFirstFocus) {
            isFirstFocus = false;
            initViewPager();
        }
    }

    private void initX5WebKit() {
        Logger.debug("test_start", "initX5shell" + "--------------start");
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Logger.debug("X5_WebKit ui process", "X5 WebKit onViewInitFinished" + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.debug("X5_WebKit", "X5 WebKit onCoreInitFinished");
            }
        };
        // Passes the application context, so the X5 init does not keep a reference to this
        // activity; the callbacks only log.
        QbSdk.initX5Environment(getApplicationContext(), cb);
        Logger.debug("test_start", "initX5shell" + "--------------end");
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * 滑到新对象时调用
         */
        @Override
        public void onPageSelected(int position) {
            // Stores the page in the static field and keeps the bar selection in step with swipes
            // as well as clicks.
            currentPosition = position;
            bottomNavigationView.selectTab(position);
            Logger.debug("AppBoxHomeActivity--", "onPageSelected pos  " + position + " invite_rule " + inviteRule);
            if (shareView != null) {
                // Off the first page the share view hides; on it, it shows only when inviteRule is
                // 1, and otherwise keeps its visibility.
                if (position != 0) {
                    shareView.setVisibility(View.GONE);
                } else {
                    if (inviteRule == 1) {
                        shareView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * 滑动事件 position      当前的页
         * positionOffset                                          滑动页面占总宽度的偏移量
         * positionOffsetPixels                                    滑动的偏移像素
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        /**
         * 是否滑动（抬手不动时回调）
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    class InviteShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "update_share_stu":
                    // A missing "invite_rule" extra counts as 1; "invite_url" is captured for the
                    // guide click handler below.
                    inviteRule = intent.getIntExtra("invite_rule", 1);
                    String inviteUrl = intent.getStringExtra("invite_url");
                    Logger.debug(">>>>invite_rule" + inviteRule + " currIndex " + HomeActivity.currentPosition);
                    if (shareView != null) {
                        //当rule == 0时 隐藏分享
                        if (inviteRule == 0) {
                            shareView.setVisibility(View.GONE);
                        } else {
                            shareView.setVisibility(View.VISIBLE);
                            // "share_guide_first" defaults to true, so the guide overlay and the
                            // "b_show_share_guide" event come with each broadcast until one of the
                            // click handlers stores false.
                            if (SpUtils.getBoolean("file_user_data", "share_guide_first", true)) {//第一次显示
                                shareView.bind(intent, true);
                                shareGuideBg.setVisibility(View.VISIBLE);
                                TrackerReporter.reportEvent("b_show_share_guide", null);
                                shareView.setOnClickCallBack(new ShareView.OnClickCallBack() {
                                    @Override
                                    public void onClick() {
                                        Logger.debug(">>>>home onClick");
                                        shareGuideBg.setVisibility(View.GONE);
                                        // Clicking the share view itself also dismisses the guide
                                        // and marks it as seen.
                                        SpUtils.putBoolean("file_user_data", "share_guide_first", false);
                                    }
                                });
                                shareGuideBg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Logged-out and tourist users get the login dialog and
                                        // the guide stays up and unmarked.
                                        if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isTourist()) {
                                            DialogHelper.showWxLoginDialog(HomeActivity.this);
                                            return;
                                        }
                                        // Mark the guide as seen before opening the invite page,
                                        // so later broadcasts take the plain branch.
                                        SpUtils.putBoolean("file_user_data", "share_guide_first", false);
                                        shareGuideBg.setVisibility(View.GONE);
                                        shareView.hideGuide();
                                        TrackerReporter.reportEvent("b_show_share_guide_click", null);
                                        X5WebViewShareActivity.startWebViewActivity(HomeActivity.this, inviteUrl, null);
                                    }
                                });
                            } else {
                                // Binds without the guide and drops any guide click listener left
                                // from an earlier broadcast.
                                shareView.bind(intent, false);
                                shareGuideBg.setVisibility(View.GONE);
                                shareGuideBg.setOnClickListener(null);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void call(boolean isCallNative) {
    }

    private void applyImmersiveFlags(View decorView) {
        try {
            // The flag value depends on whether the SDK level is at least KITKAT; a failure is
            // only logged.
            decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1799);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
