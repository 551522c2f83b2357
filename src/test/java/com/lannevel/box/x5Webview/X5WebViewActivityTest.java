/*
 * Robolectric tests of X5WebViewActivity, the in-app web page, inspected through the system
 * WebView it wraps and Robolectric's ShadowWebView. Pages are opened from the My tab's account
 * entry or through startWebViewActivity, with an IntentConfigurer that can add extras. The tests
 * then call the JsBridge registered as "JSObj" the way page script would. They check the loaded
 * URL, the params and user info the bridge returns, the script the page evaluates on account and
 * lifecycle events, and how back is handled. The file chooser test drives
 * WebChromeClient.onShowFileChooser through permission results and activity results, and checks
 * the Uri array handed back to the page.
 */
package com.lannevel.box.x5Webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import app.dialog.AccountManager;
import app.dialog.JsBridge;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.FreshProcessTestBase;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.me.PersonFragment2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

public class X5WebViewActivityTest extends FreshProcessTestBase {

    private static WebView systemView(X5WebViewActivity page) {
        // The X5 view's getView is cast to the platform WebView so that Robolectric's shadow can
        // read the loaded URL, the interfaces and the evaluated script.
        return (WebView) page.webView.getView();
    }

    /**
     * Lets startWebViewActivity build the intent from a plain host activity, then builds the page
     * from that intent, so the test uses the intent exactly as the activity makes it.
     */
    private ActivityController<X5WebViewActivity> open(String url, X5WebViewActivity.IntentConfigurer configurer) {
        Activity host = start(Activity.class, null);
        X5WebViewActivity.startWebViewActivity(host, url, configurer);
        return build(X5WebViewActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pageFromTheMyTabLoadsItsUrlAndAnswersTheBridge() throws Exception {
        HomeActivity home = startHome();
        // Tab 3 is the one hosting PersonFragment2, which holds the account cancel entry.
        clickTab(home, 3);
        clickText(fragment(home, PersonFragment2.class).getView(), "账户注销");
        ActivityController<X5WebViewActivity> c = build(X5WebViewActivity.class, nextStarted(home, X5WebViewActivity.class));
        X5WebViewActivity page = c.get();
        ShadowWebView web = shadowOf(systemView(page));
        assertEquals("https://h5.example/cancel", web.getLastLoadedUrl());
        assertEquals("账号注销", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // "JSObj" is the name the page script uses for the bridge.
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("JSObj");
        // getParams returns JSON with the page URL as target_url and the origin of the click as
        // local_click_from.
        JSONObject params = new JSONObject(bridge.getParams());
        assertEquals("https://h5.example/cancel", params.getString("target_url"));
        assertEquals("p_user", params.getString("local_click_from"));
        JSONObject user = new JSONObject(bridge.getUserInfo());
        assertEquals("1", user.getString("is_bind"));
        assertEquals("u1001", user.getString("user_id"));

        bridge.setTitleImageVisible(true);
        // Lets pending main-thread work run before the back button's visibility is read.
        idleFor(20);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_back).getVisibility());

        bridge.setUserInfoListenerEnabled(true);
        idleFor(20);
        AccountManager.getInstance().refreshUserInfo();
        // Once the listener is on, a refresh of the user info makes the page evaluate
        // window.userInfoChange(). The refresh is a request, so the check is polled for up to 5 s.
        idleUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("window.userInfoChange()"), 5000);

        bridge.setLifecycleEventsEnabled(true);
        c.pause();
        // With lifecycle events enabled, pausing the activity evaluates window.onPause() in the
        // page.
        assertTrue(web.getLastEvaluatedJavascript().contains("window.onPause()"));
        c.resume();

        bridge.setWebBackEnabled(true);
        web.setCanGoBack(true);
        // With web back enabled, back moves back in the page history while the WebView can go
        // back, and only finishes the activity once it cannot.
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void hashUrlParametersHideTheTitleAndReachThePage() throws Exception {
        // The parameters sit after the hash. hide_title=1 hides the title bar, and extra_params is
        // URL-encoded JSON whose task_id of 7 appears in the bridge params next to the extra set
        // by the configurer.
        X5WebViewActivity page = open("https://h5.example/index.html#/task?hide_title=1&extra_params=%7B%22task_id%22%3A%227%22%7D",
                intent -> intent.putExtra("local_click_from", "b_task")).get();
        assertEquals(View.GONE, page.findViewById(R.id.title_bar).getVisibility());
        JsBridge bridge = (JsBridge) shadowOf(systemView(page)).getJavascriptInterface("JSObj");
        JSONObject params = new JSONObject(bridge.getParams());
        assertEquals("7", params.getString("task_id"));
        assertEquals("b_task", params.getString("local_click_from"));
    }

    @Test
    public void fileChooserAsksForCameraAndStorageAndAnswersThePage() throws Exception {
        X5WebViewActivity page = open("https://h5.example/upload", null).get();
        ShadowActivity shadow = shadowOf((Activity) page);
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(systemView(page)).getWebChromeClient();
        // Counts the dialogs shown so far, so the later check can require exactly two new ones.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // answers::add serves as the page's ValueCallback, so each answer, including a null one,
        // is appended.
        chrome.onShowFileChooser(systemView(page), answers::add, null);
        latestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // A denied camera permission answers the page with null, which ends that chooser round,
        // and shows a permission dialog after the chooser dialog.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(page.getString(R.string.dialog_permission_photo_content),
                ((TextView) latestDialog().findViewById(R.id.dialog_message)).getText().toString());
        latestDialog().dismiss();

        // As on a device, the app's external files lie under the external storage root.
        File external = page.getExternalFilesDir(null);
        // Walks up from the files folder to the folder named external-files, which then serves as
        // the external storage root.
        while (!external.getName().equals("external-files")) {
            external = external.getParentFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(systemView(page), answers::add, null);
        latestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
        // With the camera permission granted, the camera item starts an image capture for result,
        // with an output Uri in the intent.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Request code 100 with RESULT_OK and no data answers the page with the capture's output
        // Uri.
        page.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answers.get(answers.size() - 1)[0]);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        chrome.onShowFileChooser(systemView(page), answers::add, null);
        latestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        // With both storage permissions granted, the photo item starts ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Request code 101 with RESULT_OK answers the page with the Uri from the result data.
        page.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(answers.size() - 1)[0]);

        chrome.onShowFileChooser(systemView(page), answers::add, null);
        latestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        // A cancelled pick answers the page with null rather than an empty array.
        page.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(answers.size() - 1));
    }
}
