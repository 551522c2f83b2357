/*
 * Exercises the home screen's task tab through TaskTestSupport. Each test starts the app against
 * the served sample replies; some first change a copy of those replies, which requires serveCopy
 * to run before edit or write. Tests tap rows found by their shown text, then check which request
 * path and body went out, which toast or dialog showed, and whether tasks/task_list was fetched
 * again. A reload is detected by counting task_list requests before a tap and comparing the count
 * after settle. tick between taps moves the clock so the click throttle accepts the next one.
 */
package com.calbeto.wzking.home.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskFragmentTest extends TaskTestSupport {

    /** Pass-task tab: a reached level goes to save_cg_task, its reward shows and the list reloads. */
    @Test
    public void claimsPassTask() throws Exception {
        HomeActivity home = startHome();
        openTab(home, "任务");
        View page = page(home, TaskFragment.class);
        // the sample's zb_task_flag 1 opens on the money tasks
        assertEquals("0.5元", ((TextView) rowOf(page, "下载试玩").findViewById(R.id.tv_reward_num)).getText().toString());
        // layout_cg switches the tab to the pass-task list; settle lets that list load before its
        // rows are searched.
        page.findViewById(R.id.layout_cg).performClick();
        settle();
        // Baseline count, so the reload after the claim can be told apart from earlier loads.
        int lists = count(requestedPaths(), "tasks/task_list");
        clickText(page, "闯关到第3关");
        settle();
        JSONObject body = new JSONObject(lastBody("tasks/save_cg_task"));
        // The level sent is the 3 from the row's label, with task_type win.
        assertEquals("3", body.getString("task_level"));
        assertEquals("win", body.getString("task_type"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("任务完成"));
        assertTrue(count(requestedPaths(), "tasks/task_list") > lists);
    }

    /** Money tab: a task under review or to do is not claimed; one to claim goes to save_zb_task. */
    @Test
    public void claimsZbTaskByStatus() throws Exception {
        // A served copy is needed because edit below changes the task_list reply.
        serveCopy();
        edit("tasks/task_list", data -> {
            JSONArray list = data.getJSONObject("zb_task_data").getJSONArray("zb_task_list");
            // The first sample task (zb1, shown as the download row) gets status 4, which the
            // later tap claims. The added rows use status 3, under review, and status 1, to do
            // with an action link.
            list.getJSONObject(0).put("status", 4);
            list.put(new JSONObject().put("id", "zb2").put("name", "注册体验").put("award", "0.3").put("status", 3));
            list.put(new JSONObject().put("id", "zb3").put("name", "关注公众号").put("award", "0.2").put("status", 1)
                    .put("action", "https://h5.example/zb/3"));
        });
        HomeActivity home = startHome();
        openTab(home, "任务");
        View page = page(home, TaskFragment.class);
        rowOf(page, "注册体验").findViewById(R.id.ib_task_btn).performClick();
        assertEquals("任务审核中，请稍后", ShadowToast.getTextOfLatestToast());
        rowOf(page, "关注公众号").findViewById(R.id.ib_task_btn).performClick();
        // The to-do row opens a screen with its action link as the url extra instead of sending a
        // claim.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("https://h5.example/zb/3", web.getStringExtra("url"));
        // Neither the review tap nor the to-do tap reached the claim endpoint.
        assertFalse(requestedPaths().contains("tasks/save_zb_task"));

        // Moves the clock on so the click throttle accepts the next tap.
        tick(900);
        int lists = count(requestedPaths(), "tasks/task_list");
        rowOf(page, "下载试玩").findViewById(R.id.ib_task_btn).performClick();
        settle();
        assertEquals("zb1", new JSONObject(lastBody("tasks/save_zb_task")).getString("task_id"));
        assertTrue(count(requestedPaths(), "tasks/task_list") > lists);

        // A reply with code 0 is a refusal; its message should come back as the toast.
        write("tasks/save_zb_task", "{\"code\":0,\"message\":\"任务未完成\",\"data\":{}}");
        tick(900);
        rowOf(page, "下载试玩").findViewById(R.id.ib_task_btn).performClick();
        settle();
        assertEquals("任务未完成", ShadowToast.getTextOfLatestToast());
    }

    /** Daily tab: an unfinished task only says so; a finished one is claimed and the list reloads. */
    @Test
    public void claimsFinishedDailyTask() throws Exception {
        serveCopy();
        // With zb_task_flag 0 the tab does not open on the money tasks; dailyTasks still taps the
        // daily header explicitly.
        edit("config", data -> data.put("zb_task_flag", 0));
        HomeActivity home = startHome();
        View page = dailyTasks(home);
        rowOf(page, "每天答对10题").findViewById(R.id.ib_task_btn).performClick();
        assertEquals("需要先完成任务哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(requestedPaths().contains("tasks/save_daily_task"));

        tick(900);
        int lists = count(requestedPaths(), "tasks/task_list");
        rowOf(page, "看完视频领奖励").findViewById(R.id.ib_task_btn).performClick();
        settle();
        assertEquals("2", new JSONObject(lastBody("tasks/save_daily_task")).getString("task_order_num"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(count(requestedPaths(), "tasks/task_list") > lists);
    }

    /** A reply without daily tasks and with a blank sign-in day still shows the sign-in row. */
    @Test
    public void showsSparseDailyList() throws Exception {
        serveCopy();
        edit("config", data -> data.put("zb_task_flag", 0));
        edit("tasks/task_list", data -> {
            data.remove("daily_task_list");
            // Index 1 of sign_in_list is set to JSON null, which leaves a blank entry for the
            // second day.
            data.getJSONArray("sign_in_list").put(1, JSONObject.NULL);
        });
        View page = dailyTasks(startHome());
        // The empty-page view stays hidden even though daily_task_list is missing.
        assertEquals(View.GONE, page.findViewById(R.id.layout_net_empty).getVisibility());
        assertNotNull(findText(page, "第1天"));
    }

    /** A task list that cannot be loaded shows the retry area; tapping it loads the list. */
    @Test
    public void retriesFailedTaskList() throws Exception {
        HomeActivity home = startHome();
        openTab(home, "答题");  // the last tab reopens on start; the task tab must be entered anew
        // The app goes offline before the tab is entered, so the tab's first list load fails.
        offline();
        openTab(home, "任务");
        View page = page(home, TaskFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_net_empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recycler_task).getVisibility());

        // backend.url is restored before the retry tap, so the retry can load the list.
        online();
        page.findViewById(R.id.layout_net_empty).performClick();
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.layout_net_empty).getVisibility());
        assertNotNull(findText(page, "下载试玩"));
    }
}
