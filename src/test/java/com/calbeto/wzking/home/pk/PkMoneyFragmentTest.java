/*
 * Starts the home screen with a tab list served by the sample backend, then clicks tabs by label
 * and checks that each one selects the matching ViewPager page and fragment: the PK page with its
 * scrolling tips and rules dialog, an empty virus page, and the H5 page. The tab list is fetched
 * once before the activity starts, so the home screen builds its tabs from the stored list without
 * requesting it again.
 */
package com.calbeto.wzking.home.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.calbeto.wzking.SampleDataCopy;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.joy.CardMainFragment;
import com.calbeto.wzking.home.virus.VirusFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.dialog.AccountManager;
import app.dialog.TabIndexManager;

/** The PK, virus and H5 tabs of the home screen, as the server's tab list configures them. */
public class PkMoneyFragmentTest extends AppTestBase {

    /**
     * Five tabs by index: answer, H5, PK, virus and profile; index 2 is PK and index 3 is virus,
     * which the test checks against the ViewPager positions.
     */
    private static final String TABS = "{\"code\":1,\"message\":\"\",\"data\":{\"navigation_list\":["
            + tab(0, "key_answer_page", "答题", "answer") + "," + tab(1, "key_h5_page", "娱乐", "joy") + ","
            + tab(2, "key_pk_page", "PK", "task") + "," + tab(3, "key_virus_page", "病毒", "joy") + ","
            + tab(4, "key_my_page", "我的", "me") + "]}}";

    @Test
    public void theServersTabsOpenThePkVirusAndH5Pages() throws Exception {
        File data = SampleDataCopy.serve(this);
        SampleDataCopy.put(data, "navigation_config", TABS);
        // An earlier start fetched the tab list; this start builds its tabs from it.
        TabIndexManager.fetchNavigationConfig();
        // Waits until all five tabs are stored before the home screen is built.
        advanceUntil(() -> TabIndexManager.tabItems.size() == 5, 10000);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calbeto.wzking", HomeActivity.class.getName());
        // A launcher intent plus window focus, as for a real app start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().windowFocusChanged(true).get();
        // Both the pager and a logged-in account have to be ready before any tab is clicked.
        advanceUntil(() -> home.viewPager != null && AccountManager.getInstance().isLoggedIn(), 20000);

        clickTab(home, "PK");
        assertEquals(2, home.viewPager.getCurrentItem());
        Fragment pk = page(home, 2);
        assertTrue(pk instanceof PkMoneyFragment);
        // The PK info request feeds the tip lines, which are read child by child through lines.
        advanceUntil(() -> requestedPaths().contains("pk/info"), 10000);
        assertTrue(lines(pk.getView().findViewById(R.id.auto_scroll_text)).contains("每道题10S时间，越快猜对分值越高"));
        pk.getView().findViewById(R.id.img_dialog).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing() && shownTexts(rules.getWindow().getDecorView()).contains("PK赛规则"));
        rules.dismiss();

        clickTab(home, "病毒");
        assertEquals(3, home.viewPager.getCurrentItem());
        assertTrue(page(home, 3) instanceof VirusFragment);
        // The virus page's root view has no children here.
        assertEquals(0, ((ViewGroup) page(home, 3).getView()).getChildCount());

        clickTab(home, "娱乐");
        assertEquals(1, home.viewPager.getCurrentItem());
        assertTrue(page(home, 1) instanceof CardMainFragment);
        // The tab list is requested exactly once, by the explicit fetch; starting home and
        // switching tabs do not fetch it again.
        assertEquals(1, Collections.frequency(requestedPaths(), "navigation_config"));
    }

    private static String tab(int index, String key, String name, String icon) {
        // Icon resource names are built as tab_<icon>_selected and tab_<icon>_unselected; for icon
        // joy that gives tab_joy_selected.
        return "{\"index\":" + index + ",\"forbid\":0,\"navigation_key\":\"" + key + "\",\"navigation_name\":\"" + name
                + "\",\"selectedRes\":\"tab_" + icon + "_selected\",\"unSelectedRes\":\"tab_" + icon + "_unselected\"}";
    }

    /**
     * The lines the tip switcher holds, shown or not: Robolectric's ViewAnimator shadow keeps the
     * shown child apart from the one TextSwitcher.setText writes to, so visibility says nothing there.
     */
    private static java.util.List<String> lines(ViewGroup switcher) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            lines.add(((android.widget.TextView) switcher.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    private static Fragment page(HomeActivity home, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the page
        // at a position can be found without the adapter.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static void clickTab(HomeActivity home, String name) throws Exception {
        ViewGroup bar = home.bottomNavigationView;
        // Clicks the first bar child whose shown texts contain the label, then one 50 ms step lets
        // the selection settle. If nothing matches, the error lists the labels the bar shows.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (shownTexts(item).contains(name)) {
                item.performClick();
                advanceUntil(() -> true, 100);
                return;
            }
        }
        throw new AssertionError("no tab " + name + " in " + shownTexts(bar));
    }

    private static void advanceUntil(Callable<Boolean> condition, long ms) throws Exception {
        idleUntil(() -> {
            // Same polling as the scratch card test: 50 ms of main looper time per poll, then the
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        }, ms);
    }
}
