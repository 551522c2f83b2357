/*
 * Checks the permission request HomeActivity makes at start and how it handles the result for
 * request code 110. A Refreshes subscriber is registered on the default EventBus before each test
 * and unregistered after it, and it collects the code of every FragmentRefreshMessageEvent so
 * tests can count refreshes. Each start goes through start, which waits until navigation_config
 * was requested.
 */
package com.calbeto.wzking.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import app.dialog.SpUtils;

import com.calbeto.wzking.R;
import com.lannevel.box.message.FragmentRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

public class HomePermissionTest extends FreshProcessTestBase {

    /**
     * The four permissions in the order the activity is expected to request them; DENIED holds one
     * result per entry, in the same order.
     */
    private static final String[] LOCATION = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    public static class Refreshes {
        public final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onRefresh(FragmentRefreshMessageEvent event) {
            codes.add(event.code);
        }
    }

    private final Refreshes refreshes = new Refreshes();

    @Before
    public void listen() {
        // The default EventBus outlives the test, so registering here and unregistering after each
        // test keeps one test's subscriber from collecting another's events.
        EventBus.getDefault().register(refreshes);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(refreshes);
    }

    private HomeActivity start() throws Exception {
        return startHome(requested("navigation_config"));
    }

    @Test
    public void refusalsAreRecordedAndNeverAskAgainNarrowsTheNextRequest() throws Exception {
        HomeActivity home = start();
        ShadowActivity shadow = shadowOf(home);
        // The first start asks for all four permissions under request code 110.
        assertEquals(110, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // With a rationale still allowed, the denial counts as a plain refusal: no new dialog,
        // denied_location stored as false and one refresh with code 4.
        for (String p : LOCATION) {
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        int dialogs = ShadowDialog.getShownDialogs().size();
        home.onRequestPermissionsResult(110, LOCATION, DENIED);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(SpUtils.getBoolean("file_user_data", "denied_location", true));
        assertEquals(Arrays.asList(4), refreshes.codes);

        // The second start asks for all four again, since denied_location is false.
        HomeActivity again = start();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
        // With no rationale allowed, the denial shows the permission dialog with its main content
        // text, stores denied_location as true and posts another code-4 refresh.
        for (String p : LOCATION) {
            shadowOf(again.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        again.onRequestPermissionsResult(110, LOCATION, DENIED);
        assertEquals(again.getString(R.string.dialog_permission_main_content),
                ((TextView) latestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertTrue(SpUtils.getBoolean("file_user_data", "denied_location", false));
        assertEquals(Arrays.asList(4, 4), refreshes.codes);

        HomeActivity third = start();
        // Once denied_location is true, the third start asks only for phone state and storage,
        // leaving out both location permissions.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(third).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void heldPermissionsGoStraightToTheRefresh() throws Exception {
        // When every permission is already held, no request is made and the code-4 refresh is
        // posted at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        HomeActivity home = start();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals(Arrays.asList(4), refreshes.codes);

        int dialogs = ShadowDialog.getShownDialogs().size();
        // A result under code 7 instead of 110 posts no refresh and shows no dialog.
        home.onRequestPermissionsResult(7, LOCATION, DENIED);
        assertEquals(Arrays.asList(4), refreshes.codes);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
