/*
 * Drives TinyRedPackManager on a started HomeActivity against the test backend. One test follows
 * the pack popup's countdown through to the extract request and the reward dialog. The other
 * checks that a refused or failed small_list reply leaves the pack count unchanged.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.task.TaskTestSupport;
import com.lannevel.box.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TinyRedPackManagerTest extends TaskTestSupport {

    /**
     * small_list's packs count down in the popup; when the first opens the tab bar refreshes the
     * account, and tapping it extracts it by index and shows its reward.
     */
    @Test
    public void countsDownAndExtracts() throws Exception {
        HomeActivity home = startHome();
        TinyRedPackManager manager = TinyRedPackManager.getInstance();
        manager.requestRedPacks(home, home.findViewById(com.calbeto.wzking.R.id.bottom_navigation));
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView grid = popup.getContentView().findViewById(R.id.tiny_pack_gird_item);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Baseline count, so the later check sees only behaviors/info requests made once the first
        // pack's countdown reaches zero.
        int infos = count(requestedPaths(), "behaviors/info");
        // 29,000 ms leave 1 on the first pack and 1,000 more bring it to 0, so it counts down one
        // per second from 30; the second pack still reads 30.
        tick(29_000);
        assertEquals(1, manager.getRedPackList().get(0).getNeed_time());
        tick(1_000);
        assertEquals(0, manager.getRedPackList().get(0).getNeed_time());
        assertEquals(30, manager.getRedPackList().get(1).getNeed_time());
        assertTrue(count(requestedPaths(), "behaviors/info") > infos);

        // Tapping the grid's first row must send index 0 with if_video 0, close the popup and show
        // the reward dialog.
        grid.getChildAt(0).performClick();
        settle();
        JSONObject body = new JSONObject(lastBody("tasks/small_extract"));
        assertEquals("0", body.getString("if_video"));
        assertEquals("0", body.getString("index"));
        assertFalse(popup.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("领取成功"));
    }

    /** A refused small_list keeps the packs already shown; one that fails says so. */
    @Test
    public void keepsPacksWhenListFails() throws Exception {
        HomeActivity home = startHome();
        View anchor = home.findViewById(com.calbeto.wzking.R.id.bottom_navigation);
        TinyRedPackManager manager = TinyRedPackManager.getInstance();
        manager.requestRedPacks(home, anchor);
        settle();
        serveCopy();
        // A code 0 reply with an empty list is refused, so the two packs from the first request
        // must remain.
        write("tasks/small_list", "{\"code\":0,\"message\":\"\",\"data\":{\"red_envelope_list\":[]}}");
        manager.requestRedPacks(home, anchor);
        settle();
        assertEquals(2, manager.getCount());

        // After offline() the request must end in the failure toast, again leaving the count at
        // two.
        offline();
        manager.requestRedPacks(home, anchor);
        settle();
        assertEquals("数据加载失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, manager.getCount());
    }
}
