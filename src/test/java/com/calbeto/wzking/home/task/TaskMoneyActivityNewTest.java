/*
 * Covers the commission screen and its withdraw rules. The balance in tasks/new_task_info decides
 * the outcome: under 0.3 nothing is sent, up to 1 yuan the app posts withdraw/weixin directly, and
 * above 1 it opens WxWithdrawActivity. That form checks the amount, the required fields and the
 * clause before it posts. Screens opened through TaskTestSupport.open are destroyed after each
 * test, so they leave the event bus. Posting a TaskRefreshMessageEvent on the default bus makes
 * the open screen fetch its info again.
 */
package com.calbeto.wzking.home.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.me.withdraw.WxWithdrawActivity;
import com.lannevel.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TaskMoneyActivityNewTest extends TaskTestSupport {

    /**
     * The daily list's make-money row opens the screen; a balance of at most 1 yuan is withdrawn
     * straight to withdraw/weixin with the extract info, and the page reloads after.
     */
    @Test
    public void withdrawsSmallBalanceDirectly() throws Exception {
        serveCopy();
        edit("config", data -> data.put("zb_task_flag", 0));
        HomeActivity home = startHome();
        View page = dailyTasks(home);
        // The row starts the screen; the started intent is then replayed through open, so the
        // screen gets the same extras.
        rowOf(page, "做任务赚佣金").findViewById(R.id.ib_task_btn).performClick();
        TaskMoneyActivityNew screen = open(TaskMoneyActivityNew.class,
                shadowOf(home).getNextStartedActivity()).get();
        settle();
        // The sample balance appears with two decimals.
        assertEquals("0.50", ((TextView) screen.findViewById(R.id.tv_cash)).getText().toString());

        // Baseline count of info requests, so the reload after withdrawing can be detected.
        int infos = count(requestedPaths(), "tasks/new_task_info");
        screen.findViewById(R.id.btn_withdraw).performClick();
        settle();
        JSONObject body = new JSONObject(lastBody("withdraw/weixin"));
        // The direct path sends the whole balance with tx_type task and extract_type wechat.
        assertEquals("0.50", body.getString("amount"));
        assertEquals("task", body.getString("tx_type"));
        assertEquals("wechat", body.getString("extract_type"));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(count(requestedPaths(), "tasks/new_task_info") > infos);
    }

    /** A reply without the extract info, or later without the balance, leaves withdraw doing nothing. */
    @Test
    public void withdrawNeedsTheWithdrawInfo() throws Exception {
        serveCopy();
        // extract_info is removed before the screen opens, so its first load lacks it.
        edit("tasks/new_task_info", data -> data.remove("extract_info"));
        HomeActivity home = startHome();
        TaskMoneyActivityNew screen = open(TaskMoneyActivityNew.class,
                new Intent(home, TaskMoneyActivityNew.class)).get();
        settle();
        // First tap, with the balance present but no extract info.
        screen.findViewById(R.id.btn_withdraw).performClick();
        // The balance object is removed next; the refresh event makes the open screen reload, and
        // tick lets that reply arrive.
        edit("tasks/new_task_info", data -> data.remove("tx_info"));
        EventBus.getDefault().post(new TaskRefreshMessageEvent());
        tick(900);
        screen.findViewById(R.id.btn_withdraw).performClick();
        settle();
        // Neither state reached the withdraw endpoint.
        assertFalse(requestedPaths().contains("withdraw/weixin"));
    }

    /**
     * Under 0.3 yuan nothing is sent. Above 1 yuan the withdrawal form opens with the extract
     * rules; it checks the amount, the needed fields and the clause before it sends, keeps itself
     * open when the server refuses and closes when it accepts.
     */
    @Test
    public void withdrawRulesByBalanceAndForm() throws Exception {
        serveCopy();
        // 0.2 is below the 0.3 floor.
        edit("tasks/new_task_info", data -> data.getJSONObject("tx_info").put("cash_coupon_balance", 0.2));
        HomeActivity home = startHome();
        TaskMoneyActivityNew screen = open(TaskMoneyActivityNew.class,
                new Intent(home, TaskMoneyActivityNew.class)).get();
        settle();
        screen.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("佣金不足，快去做任务赚佣金吧", ShadowToast.getTextOfLatestToast());

        edit("tasks/new_task_info", data -> {
            // A balance of 5 is above 1, so the form path is taken; real_name becomes the one
            // required field.
            data.getJSONObject("tx_info").put("cash_coupon_balance", 5);
            data.getJSONObject("extract_info").put("need_fields", new JSONArray().put("real_name"));
        });
        // A new screen is opened so it loads the edited reply; the first screen stays open until
        // teardown.
        TaskMoneyActivityNew rich = open(TaskMoneyActivityNew.class,
                new Intent(home, TaskMoneyActivityNew.class)).get();
        settle();
        rich.findViewById(R.id.btn_withdraw).performClick();
        Intent form = shadowOf(rich).getNextStartedActivity();
        assertEquals("personal", form.getStringExtra("source"));
        // The extra's default here is true, so false proves that the screen set it to false.
        assertFalse(form.getBooleanExtra("fixed_amount", true));
        assertFalse(requestedPaths().contains("withdraw/weixin"));

        WxWithdrawActivity wx = open(WxWithdrawActivity.class, form).get();
        EditText amount = wx.findViewById(R.id.withdraw_amount);
        // The amount field starts at the full balance of 5, with two decimals.
        assertEquals("5.00", amount.getText().toString());
        View submit = wx.findViewById(R.id.withdraw_submit);
        // 6 is more than the balance of 5, so the amount is rejected before any other check.
        amount.setText("6");
        submit.performClick();
        assertEquals(wx.getString(R.string.withdraw_amount_invalid), ShadowToast.getTextOfLatestToast());
        // 2 is within the balance; tick lets the throttle accept the next tap.
        amount.setText("2");
        tick(900);
        submit.performClick();
        // The required field is named by its label, not by the key real_name.
        assertEquals(wx.getString(R.string.withdraw_field_empty, "真实姓名"), ShadowToast.getTextOfLatestToast());
        ((EditText) ((LinearLayout) wx.findViewById(R.id.withdraw_fields)).getChildAt(0)).setText("张三");
        tick(900);
        submit.performClick();
        // With the amount and field valid, the unchecked clause is the last check that blocks
        // sending.
        assertEquals(wx.getString(R.string.withdraw_need_clause, "提现规则"), ShadowToast.getTextOfLatestToast());
        assertFalse(requestedPaths().contains("withdraw/weixin"));

        ((CheckBox) wx.findViewById(R.id.withdraw_clause_check)).setChecked(true);
        // Code 0 is a refusal; the form shows the message and stays open.
        write("withdraw/weixin", "{\"code\":0,\"message\":\"今日提现次数已用完\",\"data\":{}}");
        tick(900);
        submit.performClick();
        settle();
        assertEquals("今日提现次数已用完", ShadowToast.getTextOfLatestToast());
        assertFalse(wx.isFinishing());

        // Code 1 is acceptance, after which the form finishes.
        write("withdraw/weixin", "{\"code\":1,\"message\":\"提现申请已提交\",\"data\":{}}");
        tick(900);
        submit.performClick();
        settle();
        JSONObject body = new JSONObject(lastBody("withdraw/weixin"));
        // The typed 2 is sent as 2.00 with tx_type task_cash, unlike task on the direct path,
        // together with the field value and the source extra.
        assertEquals("2.00", body.getString("amount"));
        assertEquals("task_cash", body.getString("tx_type"));
        assertEquals("张三", body.getString("real_name"));
        assertEquals("personal", body.getString("source"));
        assertTrue(wx.isFinishing());
    }
}
