/*
 * Static click handlers for task list rows, the sign-in list and withdraw entries. Most handlers
 * drop null beans and clicks that ClickThrottle reports as duplicates, send a b_click_task_item
 * event tagged with type and tab, and require a logged-in, non-tourist account; otherwise they
 * open the Wx login dialog. Task submits post a JSON body to a task endpoint. A code-1 reply
 * refreshes user info and usually shows a reward dialog, while other codes toast the server
 * message. Withdraw clicks branch on withdraw_type into a lottery dialog, a withdraw screen or a
 * direct withdraw.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.home.answer.entity.AnswerEntity;
import com.calbeto.wzking.home.me.entity.RewardInfoEntity;
import com.calbeto.wzking.home.me.withdraw.WxWithdrawActivity;
import com.calbeto.wzking.home.task.entity.TaskEntity;
import com.calbeto.wzking.home.task.entity.TaskEntityNew;
import com.calbeto.wzking.home.task.entity.ZBRewardEntry;
import com.calbeto.wzking.home.task.entity.ZBTaskEntry;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.message.MessageEvent;
import com.lannevel.box.message.PersonRefreshMessageEvent;
import com.lannevel.box.message.TaskRefreshMessageEvent;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class TaskItemHandler {
    /**
     * A logged-in user can claim only once fishing_num reaches total_num. With fishing_num 2 and
     * total_num 3, a toast asks the user to finish the task first and nothing is sent.
     */
    public static void onDailyTaskItemClick(Context activity, TaskEntity.DailyTaskListBean bean) {
        Logger.debug("TaskItemClick", "onDailyTaskItemClick:"+(bean==null));
        if (bean == null) {
            return;
        }
        // The throttle check comes before tracking, so a rejected duplicate click is neither
        // reported nor acted on.
        if (ClickThrottle.checkDuplicate()) {
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("type",""+bean.getType());
        map.put("tab","1");
        TrackerReporter.reportEvent("b_click_task_item",map);
        // A tourist session goes to the login dialog even when isLoggedIn is true.
        if (!AccountManager.getInstance().isTourist() && AccountManager.getInstance().isLoggedIn()) {
            if (bean.getFishing_num() < bean.getTotal_num()) {
                ToastUtils.showToast(BaseApplication.getContext(), "需要先完成任务哦～", Toast.LENGTH_SHORT);
                return;
            }
            submitDailyTask(activity,bean);
        } else {
            DialogHelper.showWxLoginDialog(activity);
        }
    }



    /**
     * Status 3 or 4 submits the task by id through submitZbTask. Any other status opens the bean's
     * action URL in the X5 web view. Tracking reports type jx on tab 2.
     */
    public static void onJingxuanTaskItemClick(Context activity, TaskEntityNew.DataBean.TaskInfoJingxuanBean bean) {
        Logger.debug("TaskItemClick", "onDailyTaskItemClick:"+(bean==null));
        if (bean == null) {
            return;
        }
        if (ClickThrottle.checkDuplicate()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "jx");
        map.put("status", String.valueOf(bean.getStatus()));
        map.put("tab", "2");
        TrackerReporter.reportEvent("b_click_task_item", map);
        if (!AccountManager.getInstance().isTourist() && AccountManager.getInstance().isLoggedIn()) {
            if (bean.getStatus() == 4 || bean.getStatus() == 3) {
                submitZbTask(activity,bean.getId());
            } else {
                X5WebViewActivity.startWebViewActivity(activity, bean.getAction());
            }
        } else {
            DialogHelper.showWxLoginDialog(activity);
        }
    }


    /**
     * Follows the same flow as onJingxuanTaskItemClick, except that tracking reports type zb_all
     * on tab 3.
     */
    public static void onZbAllTaskItemClick(Context activity, ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean bean) {
        Logger.debug("TaskItemClick", "onDailyTaskItemClick:"+(bean==null));
        if (bean == null) {
            return;
        }
        if (ClickThrottle.checkDuplicate()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "zb_all");
        map.put("status", String.valueOf(bean.getStatus()));
        map.put("tab", "3");
        TrackerReporter.reportEvent("b_click_task_item", map);
        if (!AccountManager.getInstance().isTourist() && AccountManager.getInstance().isLoggedIn()) {
            if (bean.getStatus() == 4 || bean.getStatus() == 3) {
                submitZbTask(activity,bean.getId());
            } else {
                X5WebViewActivity.startWebViewActivity(activity, bean.getAction());
            }
        } else {
            DialogHelper.showWxLoginDialog(activity);
        }
    }



    /**
     * Applies the same status rule to the zb list bean, tracked as type zb on tab 2.
     */
    public static void onZbTaskItemClick(Context activity, TaskEntity.ZbTaskDataBean.ZbTaskListBean bean) {
        Logger.debug("TaskItemClick", "onDailyTaskItemClick:"+(bean==null));
        if (bean == null) {
            return;
        }
        if (ClickThrottle.checkDuplicate()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "zb");
        map.put("status", String.valueOf(bean.getStatus()));
        map.put("tab", "2");
        TrackerReporter.reportEvent("b_click_task_item", map);
        if (!AccountManager.getInstance().isTourist() && AccountManager.getInstance().isLoggedIn()) {
            if (bean.getStatus() == 4 || bean.getStatus() == 3) {
                submitZbTask(activity,bean.getId());
            } else {
                X5WebViewActivity.startWebViewActivity(activity, bean.getAction());
            }
        } else {
            DialogHelper.showWxLoginDialog(activity);
        }
    }

    /**
     * Posts task_id and parses the whole reply as a ZBRewardEntry. Code 1 only refreshes user
     * info; it shows no reward dialog and posts no task refresh event. Any other code toasts the
     * entry's message for the long duration. Parse errors and request errors are only logged,
     * after the ResponseCallback super methods run.
     */
    private static void submitZbTask(Context activity,String id){


        JSONObject object = new JSONObject();
        try {
            object.put("task_id", id );
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        RetrofitHttpManager.post("https://api.example/tasks/save_zb_task").requestBody(requestBody).execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess((String)response);
                try {
                    Logger.debug("TaskItemClick","success = "+response);
                    ZBRewardEntry entry = new Gson().fromJson((String) response,ZBRewardEntry.class);
                    if(entry != null && entry.getCode() == 1){
                        AccountManager.getInstance().refreshUserInfo();
                    } else if(entry != null){
                        ToastUtils.showToast(BaseApplication.getContext(),entry.getMessage(), Toast.LENGTH_LONG);
                    }

                } catch (Exception e) {
                    Logger.debug("TaskItemClick","error = "+e.getMessage());
                }

            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.debug("TaskItemClick","error = "+e.getMessage());

            }
        });
    }

    /**
     * Tracking is sent before any throttle check. win and guafen go through submitCgTask, which
     * throttles and checks login; go_extract posts the my-page event; any other type is only
     * tracked.
     */
    public static void onCgTaskItemClick(Context activity, TaskEntity.CgTaskListBean bean) {
        HashMap<String,String> map = new HashMap<>();
        map.put("type",bean.getType());
        map.put("tab","0");
        TrackerReporter.reportEvent("b_click_task_item",map);
        switch (bean.getType()) {
            case "win":
                submitCgTask(activity,bean);
                break;
            case "guafen":
                submitCgTask(activity,bean);
                break;
            case "go_extract":
                postMyPageEvent();
                break;
        }
    }

    /**
     * Scans the whole list and keeps the last entry with status 1, so statuses [2,1,1] with order
     * numbers [1,2,3] submit rewardId "3". With no status-1 entry, including an empty list, a
     * toast says it is not yet time. A null list returns after tracking and the login check.
     */
    public static void onSignInClick(Context activity, List<TaskEntity.SignInListBean> taskList) {
        if (ClickThrottle.checkDuplicate()) {
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("type","sign");
        map.put("tab","1");
        TrackerReporter.reportEvent("b_click_task_item",map);
        if (!AccountManager.getInstance().isTourist() && AccountManager.getInstance().isLoggedIn()) {
            if (taskList == null) return;
            boolean canFetchReward = false;
            String rewardId = "";
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).getStatus() == 1) {
                    canFetchReward = true;
                    rewardId = "" + taskList.get(i).getTask_order_num();
                }
            }

            if (canFetchReward) {//submit fetch

                submitSignIn(activity,rewardId);

            } else {
                ToastUtils.showToast(BaseApplication.getContext(), "未到领奖时间，请稍后", Toast.LENGTH_SHORT);
            }
        } else {
            DialogHelper.showWxLoginDialog(activity);
        }
    }

    /**
     * Throttles and checks login itself, since onCgTaskItemClick does neither. Sends task_level as
     * a string along with task_type. A code-1 reply refreshes user info and shows the reward
     * dialog under DialogHelper.taskDialogTag.
     */
    private static void submitCgTask(Context activity,TaskEntity.CgTaskListBean bean){
        if (ClickThrottle.checkDuplicate()) {
            return;
        }
        if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
            JSONObject object = new JSONObject();
            try {
                object.put("task_level", "" + bean.getLevel());
                object.put("task_type", bean.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
            RetrofitHttpManager.post("https://api.example/tasks/save_cg_task").requestBody(requestBody).execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object response) {
                    handleResult((String) response);
                }

                // Request errors show nothing and are not logged.
                @Override
                public void onError(ApiException e) {

                }

                public void handleResult(String r) {
                    try {
                        JSONObject response = new JSONObject(r);

                        // optInt returns 0 for a missing or non-numeric code, so such replies take
                        // the toast branch. An empty message shows no toast.
                        if (response.optInt("code") == 1) {
                            // A code-1 reply without a data object makes toString throw. The catch
                            // only logs it, so no reward dialog appears and user info is not
                            // refreshed.
                            AnswerEntity answerWinEntity = new Gson().fromJson(response.optJSONObject("data").toString(), AnswerEntity.class);
                            AccountManager.getInstance().refreshUserInfo();
                            DialogHelper.showTaskRewardDialog(activity,answerWinEntity,DialogHelper.taskDialogTag);
                        } else {
                            String errorHint = response.optString("message");
                            if ( !TextUtils.isEmpty(errorHint)) {
                                ToastUtils.showToast(BaseApplication.getContext(), errorHint, Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        Logger.debug("TaskItemClick", "saveCgTask error:" + e.getMessage());
                    }
                }
            });
        } else {
            DialogHelper.showWxLoginDialog(activity);
        }
    }



    /**
     * Both post a MessageEvent with first argument 2 on the default EventBus. This one fixes the
     * key to key_my_page, while postTabEvent passes the caller's key.
     */
    public static void postMyPageEvent() {
        EventBus.getDefault().post(new MessageEvent(2,"key_my_page"));
    }

    public static void postTabEvent(String key) {
        EventBus.getDefault().post(new MessageEvent(2,key));
    }


    /**
     * Posts task_order_num as a string. On code 1 the TaskRefreshMessageEvent is posted before
     * data is parsed, so the task list refreshes even if parsing then throws; refreshUserInfo and
     * the reward dialog are skipped in that case. Parse errors and request errors are dropped
     * without a log.
     */
    private static void submitDailyTask(Context activity,TaskEntity.DailyTaskListBean bean){


        JSONObject object = new JSONObject();
        try {
            object.put("task_order_num", "" + bean.getTask_order_num());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        RetrofitHttpManager.post("https://api.example/tasks/save_daily_task").requestBody(requestBody).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                handleResult((String) response);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleResult(String r) {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.optInt("code") == 1) {
                        EventBus.getDefault().post(new TaskRefreshMessageEvent());
                        AnswerEntity answerWinEntity = new Gson().fromJson(response.optJSONObject("data").toString(), AnswerEntity.class);
                        AccountManager.getInstance().refreshUserInfo();
                        DialogHelper.showTaskRewardDialog( activity,answerWinEntity,DialogHelper.taskDialogTag);
                    } else {
                        String errorHint = response.optString("message");
                        if (!TextUtils.isEmpty(errorHint)) {
                            ToastUtils.showToast(BaseApplication.getContext(), errorHint, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
    }


    /**
     * rewardId comes from onSignInClick. Response handling matches submitDailyTask.
     */
    private static void submitSignIn(Context activity,String rewardId){
        JSONObject object = new JSONObject();
        try {
            object.put("task_order_num", rewardId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        RetrofitHttpManager.post("https://api.example/tasks/task_sign_in").requestBody(requestBody).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                handleResult((String) response);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleResult(String r) {
                try {
                    JSONObject response = new JSONObject(r);
                    if (response.optInt("code") == 1) {
                        // Unlike submitDailyTask, both refreshUserInfo and the
                        // TaskRefreshMessageEvent come before data is parsed, so only the reward
                        // dialog depends on a parsable data object.
                        AccountManager.getInstance().refreshUserInfo();
                        EventBus.getDefault().post(new TaskRefreshMessageEvent());
                        AnswerEntity answerWinEntity = new Gson().fromJson(response.optJSONObject("data").toString(), AnswerEntity.class);
                        DialogHelper.showTaskRewardDialog( activity,answerWinEntity,DialogHelper.taskDialogTag);
                    } else {
                        String errorHint = response.optString("message");
                        if (!TextUtils.isEmpty(errorHint)) {
                            ToastUtils.showToast(BaseApplication.getContext(), errorHint, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Switches on withdraw_type 1, 2 or 3; other values do nothing. The whole switch sits in one
     * try, so a null entity or a cash_num that Double.parseDouble rejects is only logged. Each
     * branch that launches a flow first stores extract_type through setLoginToken.
     */
    public static void handleWithdrawClick(Context activity, RewardInfoEntity rewardInfoEntity, long time) {
        try {
            switch (rewardInfoEntity.getWithdraw_type()) {
                case 1:
                    // Only type 1 is throttled against duplicate clicks.
                    if (ClickThrottle.checkDuplicate()) {
                        return;
                    }
                    if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
                        TrackerReporter.reportEvent("u_click_chou_jiang_me", null);
                        AccountManager.getInstance().setLoginToken(rewardInfoEntity.getExtract_type());
                        // The lottery dialog gets the time and level. Its dismissal posts
                        // PersonRefreshMessageEvent(0) whatever the outcome.
                        LotteryDialog lotteryDialog = new LotteryDialog(activity, time, rewardInfoEntity.getLevel(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                            }
                        });
                        lotteryDialog.show();
                    } else {
                        DialogHelper.showWxLoginDialog(activity);
                    }
                    break;
                case 2:
                    if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
                        // The balance is checked before the amount split: cash_num 5.0 against a
                        // balance of 3.0 toasts the low-balance message and stops.
                        if (AccountManager.getInstance().getCashBalance() < Double.parseDouble(rewardInfoEntity.getCash_num())) {
                            Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Amounts above 1 open the full withdraw screen with the entity's fields.
                        // Amounts of 1 or less, e.g. 0.3, withdraw directly. Both paths use the
                        // activity from ActivityHolder, not the activity argument.
                        if (Double.parseDouble(rewardInfoEntity.getCash_num()) > 1) {
                            AccountManager.getInstance().setLoginToken(rewardInfoEntity.getExtract_type());
                            WxWithdrawActivity.startWithDrawActivity(ActivityHolder.getInstance().getActivity(), Double.parseDouble(rewardInfoEntity.getCash_num()),
                                    "my_withdraw_task_2", rewardInfoEntity.getType(), rewardInfoEntity.getWithdraw_tips(),
                                    rewardInfoEntity.getMutable_fields(), rewardInfoEntity.getNeed_fields(), rewardInfoEntity.getReject_desc(), rewardInfoEntity.getClause(), rewardInfoEntity.getClause_url(), true);
                        } else {
                            AccountManager.getInstance().setLoginToken(rewardInfoEntity.getExtract_type());
                            WithdrawRequestUtils.withdrawToWeixin(ActivityHolder.getInstance().getActivity(), Double.parseDouble(rewardInfoEntity.getCash_num()), "", "", null);
                        }
                    } else {
                        DialogHelper.showWxLoginDialog(activity);
                    }
                    break;
                case 3:
                    if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
                        // Type 3 first requires secend_progress to reach progress: progress 10
                        // with secend_progress 7 toasts that 3 are still missing. After that it
                        // follows type 2's balance and amount rules with source
                        // my_withdraw_task_3.
                        if (rewardInfoEntity.getSecend_progress() < rewardInfoEntity.getProgress()) {
                            String errorHint = "还差" + (rewardInfoEntity.getProgress() - rewardInfoEntity.getSecend_progress()) + "道题即可提现";
                            ToastUtils.showToast(BaseApplication.getContext(), errorHint, Toast.LENGTH_SHORT);
                        } else {
                            if (AccountManager.getInstance().getCashBalance() < Double.parseDouble(rewardInfoEntity.getCash_num())) {
                                Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (Double.parseDouble(rewardInfoEntity.getCash_num()) > 1) {
                                AccountManager.getInstance().setLoginToken(rewardInfoEntity.getExtract_type());
                                WxWithdrawActivity.startWithDrawActivity(ActivityHolder.getInstance().getActivity(), Double.parseDouble(rewardInfoEntity.getCash_num()),
                                        "my_withdraw_task_3", rewardInfoEntity.getType(), rewardInfoEntity.getWithdraw_tips(),
                                        rewardInfoEntity.getMutable_fields(), rewardInfoEntity.getNeed_fields(), rewardInfoEntity.getReject_desc(), rewardInfoEntity.getClause(), rewardInfoEntity.getClause_url(), true);
                            } else {
                                AccountManager.getInstance().setLoginToken(rewardInfoEntity.getExtract_type());
                                WithdrawRequestUtils.withdrawToWeixin(ActivityHolder.getInstance().getActivity(), Double.parseDouble(rewardInfoEntity.getCash_num()), "", "", null);
                            }
                        }
                    } else {
                        DialogHelper.showWxLoginDialog(activity);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.debug("TaskItemClick", "onPersonTaskClick error:" + e.getMessage());
        }
    }

}
