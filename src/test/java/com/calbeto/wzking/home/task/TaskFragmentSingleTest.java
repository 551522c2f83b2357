package com.calbeto.wzking.home.task;

import static org.junit.Assert.*;

import android.view.View;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskFragmentSingleTest extends TaskTestSupport {

    /**
     * With hide_cg_task_flag 1 the task tab is the daily list alone (the reply may carry no pass
     * tasks). Signing in claims the last signable day and reloads the list; with no day signable
     * the tap is refused without a request.
     */
    @Test
    public void signsInThenRefusesUntilNextDay() throws Exception {
        serveCopy();
        edit("config", data -> data.put("hide_cg_task_flag", 1));
        edit("tasks/task_list", data -> data.remove("cg_task_list"));  // no pass tasks on this page
        HomeActivity home = startHome();
        openTab(home, "任务");
        View page = page(home, TaskFragmentSingle.class);
        assertNotNull(findText(page, "已连续签到1天"));
        // after the claim the server lists day 2 as signed
        edit("tasks/task_list", data -> {
            data.put("sign_in_title", "已连续签到2天");
            data.getJSONArray("sign_in_list").getJSONObject(1).put("status", 2);
        });
        page.findViewById(R.id.iv_get_reward).performClick();
        settle();
        assertEquals("2", new JSONObject(lastBody("tasks/task_sign_in")).getString("task_order_num"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findText(page, "已连续签到2天"));

        ShadowDialog.getLatestDialog().dismiss();
        tick(900);
        page.findViewById(R.id.iv_get_reward).performClick();
        assertEquals("未到领奖时间，请稍后", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(requestedPaths(), "tasks/task_sign_in"));
    }
}
