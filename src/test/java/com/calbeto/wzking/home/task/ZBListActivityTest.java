/*
 * Robolectric tests of the ZB task list screen, built on TaskTestSupport helpers that open
 * activities, run pending work, change what the backend answers for a path and read back the
 * requests sent. Each test opens the screen, either directly or from the intent the make-money
 * screen started, then checks the JSON body sent to tasks/zb_task_list against the adapter's row
 * count, the finish footer and the empty view. tasks() builds a list reply with numbered rows, and
 * scrollToEnd moves the RecyclerView to its last row so the screen can ask for more.
 */
package com.calbeto.wzking.home.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.lannevel.box.x5Webview.X5WebViewDLActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ZBListActivityTest extends TaskTestSupport {

    /**
     * The make-money screen's first earning type opens its page, the second the ZB list; that
     * asks for page 1 of 20, and a short first page ends the list.
     */
    @Test
    public void opensFromMakeMoneyTypes() throws Exception {
        TaskMoneyActivityNew money = open(TaskMoneyActivityNew.class, null).get();
        settle();
        clickText(money.findViewById(R.id.type_recycler), "试玩游戏");
        Intent dl = shadowOf(money).getNextStartedActivity();
        assertEquals(X5WebViewDLActivity.class.getName(), dl.getComponent().getClassName());
        assertEquals("https://h5.example/task/game", dl.getStringExtra("url"));
        clickText(money.findViewById(R.id.type_recycler), "赚佣金");
        // Opening the screen from the intent the click started gives it the same extras it would
        // get on a device.
        ZBListActivity screen = open(ZBListActivity.class,
                shadowOf(money).getNextStartedActivity()).get();
        settle();
        // lastBody gives the body of the latest request to this path, so this checks the first
        // request the screen sent.
        JSONObject body = new JSONObject(lastBody("tasks/zb_task_list"));
        assertEquals(1, body.getInt("page"));
        assertEquals(20, body.getInt("page_size"));
        View list = screen.findViewById(R.id.zb_recycler);
        assertEquals("0.5佣金", ((TextView) rowOf(list, "下载试玩").findViewById(R.id.tv_reward_num)).getText().toString());
        // The footer shows here because the sample first page has fewer rows than the page size of
        // 20.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zb_footer_finish).getVisibility());
        rowOf(list, "注册体验").findViewById(R.id.ib_task_btn).performClick();
        assertEquals("任务审核中，请稍后", ShadowToast.getTextOfLatestToast());
    }

    /** Scrolling to the end of a full page asks for the next one; a short page ends the paging. */
    @Test
    public void pagesUntilShortPage() throws Exception {
        serveCopy();
        // Exactly 20 rows fills the page size, so the screen cannot yet tell that the list has
        // ended.
        write("tasks/zb_task_list", tasks(1, 20));
        ZBListActivity screen = open(ZBListActivity.class, null).get();
        settle();
        RecyclerView list = screen.findViewById(R.id.zb_recycler);
        assertEquals(20, list.getAdapter().getItemCount());
        // After a full page the footer stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.zb_footer_finish).getVisibility());

        // The reply is replaced before scrolling, so page 2 returns zb21 to zb25, giving 20 + 5 =
        // 25 rows.
        write("tasks/zb_task_list", tasks(21, 5));
        scrollToEnd(list);
        assertEquals(2, new JSONObject(lastBody("tasks/zb_task_list")).getInt("page"));
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zb_footer_finish).getVisibility());
        scrollToEnd(list);
        // The second scroll comes after a short page, so the path must still have been requested
        // only twice.
        assertEquals(2, count(requestedPaths(), "tasks/zb_task_list"));
    }

    /** A first page that fails offers a retry, which loads it. */
    @Test
    public void retriesFailedFirstPage() throws Exception {
        // While offline the first request fails, and the screen shows its retry text in the empty
        // view.
        offline();
        ZBListActivity screen = open(ZBListActivity.class, null).get();
        settle();
        TextView empty = screen.findViewById(R.id.zb_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("加载失败，点击重试", empty.getText().toString());

        // Once back online, a tap on the empty view loads the sample first page, which has two
        // rows.
        online();
        empty.performClick();
        settle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.zb_recycler)).getAdapter().getItemCount());
    }

    /** A screen the system destroyed and builds again from its saved state shows one list. */
    @Test
    public void restoredScreenKeepsOneList() throws Exception {
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle before the first screen is torn down.
        Robolectric.buildActivity(ZBListActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
        // setup(state) rebuilds the screen from that bundle. Any ZBListFragment the fragment
        // manager restores, plus one added again on create, would give a count of two.
        ActivityController<ZBListActivity> again = Robolectric.buildActivity(ZBListActivity.class).setup(state);
        settle();
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ZBListFragment).count());
        again.pause().stop().destroy();
    }

    /**
     * Builds a code-1 reply holding n tasks numbered from first. Each task gets id "zb"+i, award
     * 0.1, status 1 and its own action URL, so tasks(21, 5) gives zb21 to zb25.
     */
    private static String tasks(int first, int n) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = first; i < first + n; i++) {
            list.put(new JSONObject().put("id", "zb" + i).put("name", "任务" + i).put("award", "0.1").put("status", 1)
                    .put("action", "https://h5.example/zb/" + i));
        }
        return new JSONObject().put("code", 1).put("message", "")
                .put("data", new JSONObject().put("zb_task_data", new JSONObject().put("zb_task_list", list))).toString();
    }

    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Advances 3000 ms so the smooth scroll can finish and the screen can react to reaching
        // the end before the caller asserts.
        tick(3000);
    }
}
