/*
 * Shows the task page as two tabs that share one RecyclerView. Its adapter is swapped between a
 * pass-task list and either a daily-task list or, when AppConfig.zbTaskFlag is 1, a cash-task
 * list. The fragment owns the three backing lists: loadTaskList posts to the task-list endpoint,
 * clears and refills them in place, hands sign-in and extra pass data to the adapters, and
 * notifies all three. Reloads come from becoming visible, onResume, account info updates, a
 * TaskRefreshMessageEvent on the EventBus, and a tap on the network-empty view. onCreateView runs
 * initViews before initListeners because the listeners use the tabs and adapters initViews
 * creates, and the registrations made in initListeners are undone in onDestroyView.
 */
package com.calbeto.wzking.home.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.AppConfig;
import app.dialog.DialogHelper;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import app.dialog.TinyRedPackManager;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.TitleView;
import com.calbeto.wzking.home.answer.entity.QuestionnaireEntity;
import com.calbeto.wzking.home.task.entity.TaskEntity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.message.TaskRefreshMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务页面
 */
public class TaskFragment extends BaseFragment {

    private View rootView;

    private TextView tabCgTask;
    private TextView tabTaskList;

    private FrameLayout layoutCg;
    private FrameLayout layoutDaily;
    private TextView cgRedPoint;
    private TextView dailyRedPoint;

    private RecyclerView recyclerView;

    private List<TaskEntity.CgTaskListBean> cgTaskList;
    private PassTaskAdapter passTaskAdapter;

    private List<TaskEntity.DailyTaskListBean> dailyTaskList;
    private DailyTaskAdapter dailyTaskAdapter;

    private List<TaskEntity.ZbTaskDataBean.ZbTaskListBean> zbTaskList;
    private CashTaskAdapter cashTaskAdapter;

    /**
     * Set to 0 for the pass tab and 1 for the daily tab by the tab clicks and the initial setup.
     */
    private int selectedTab;

    private LinearLayout netEmptyLayout;

    private TitleView titleView;

    /**
     * Time in milliseconds of the last task click that was accepted; compared against the current
     * time to drop repeat clicks.
     */
    private long lastClickTime = 0;

    /**
     * Registered in initListeners and removed in onDestroyView. An account-state change refreshes
     * red packs only while the page is visible. An account-info update reloads the task list,
     * which is itself a no-op while hidden, and redraws the red-dot counts.
     */
    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void accountStateChange() {
            if (getUserVisibleHint()) {
                TinyRedPackManager.getInstance().refreshRedPacks();
            }
        }

        @Override
        public void updateAccountInfo() {
            loadTaskList();
            updateRedPoints();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads unless isPageHidden is set. loadTaskList also bails out while
        // the hint is false, so onResume on a hidden page sends no request.
        if (isVisibleToUser && !isPageHidden) {
            setStatusBar();
            loadTaskList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated before initViews, which finds every view through rootView.
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        initViews();
        initListeners();
        return rootView;
    }

    private void initViews() {

        titleView = rootView.findViewById(R.id.title_view);

        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        tabCgTask = rootView.findViewById(R.id.ib_chuanguan_task);
        tabTaskList = rootView.findViewById(R.id.ib_task_list);
        // With the flag at 1, the second tab is relabelled and, in initListeners, shows the cash
        // adapter instead of the daily one.
        if (AppConfig.zbTaskFlag == 1) {
            tabTaskList.setText("赚钱任务");
        }

        layoutCg = rootView.findViewById(R.id.layout_cg);
        layoutDaily = rootView.findViewById(R.id.layout_daily);

        cgRedPoint = rootView.findViewById(R.id.cg_red_point_red);
        dailyRedPoint = rootView.findViewById(R.id.daily_red_point_red);

        updateRedPoints();

        recyclerView = rootView.findViewById(R.id.recycler_task);
        // Each list object is created once and given to its adapter. loadTaskList only clears and
        // refills it and never reassigns the field, so fragment and adapter keep the same
        // instance.
        cgTaskList = new ArrayList<>();
        passTaskAdapter = new PassTaskAdapter(getActivity(), cgTaskList);
        passTaskAdapter.setOnTaskClickListener(new PassTaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(View view, TaskEntity.CgTaskListBean bean) {
                // 1秒内防重复点击
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Users who are not logged in, or are tourists, get the dialog from
                // showWxLoginDialog and nothing else happens.
                if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isTourist()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                // Status 0 opens TaskQuestionActivity with the bean's questionnaire, and does
                // nothing when that list is null or empty. Any other status submits the answer
                // task directly.
                if (bean.getStatus() == 0) {
                    List<QuestionnaireEntity> answerList = bean.getAnswer_list();
                    if (answerList != null && answerList.size() > 0) {
                        TrackerReporter.reportEvent("u_task_question_popup", null);
                        Intent intent = new Intent(getActivity(), TaskQuestionActivity.class);
                        // The cast to ArrayList lets the list go into the intent as a Serializable
                        // extra.
                        intent.putExtra("answerList", (ArrayList) answerList);
                        getActivity().startActivity(intent);
                    }
                } else {
                    submitAnswerTask();
                }

            }
        });

        dailyTaskList = new ArrayList<>();
        dailyTaskAdapter = new DailyTaskAdapter(getActivity(), dailyTaskList);

        zbTaskList = new ArrayList<>();
        cashTaskAdapter = new CashTaskAdapter(getActivity(), zbTaskList);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The pass-task adapter is attached first; initListeners replaces it when zbTaskFlag is 1.
        recyclerView.setAdapter(passTaskAdapter);
    }

    /**
     * On code 1, refreshes user info and posts a TaskRefreshMessageEvent, which reaches
     * onMessageEvent and reloads the list, then toasts the reward. Other codes toast the server
     * message if it is non-empty. Network errors are only logged.
     */
    private void submitAnswerTask() {
        RetrofitHttpManager.post("http://api.example/tasks/save_answer_task")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug(TaskFragment.class.getSimpleName(), e.getMessage());
                    }

                    public void parseResponse(String result) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.optInt("code") == 1) {
                                AccountManager.getInstance().refreshUserInfo();
                                EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                JSONObject object = jObj.optJSONObject("data");
                                String reward = object.optString("reward");
                                String text = "";
                                String type = object.optString("reward_type");
                                // reward_type "cash" words the toast as a red-pack reward in yuan,
                                // so reward "0.3" reads as 0.3 yuan. Every other type, including a
                                // missing one, is worded as coins.
                                if (type.equals("cash")) {
                                    text = "恭喜获得" + reward + "元红包奖励";
                                } else {
                                    text = "恭喜获得" + reward + "金币奖励";
                                }
                                ToastUtils.showToast(BaseApplication.getContext(), text, Toast.LENGTH_SHORT);
                            } else {
                                String message = jObj.optString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.showToast(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The null check covers calls made before initViews has found the views. A positive count is
     * shown as text, so a cgWaitCount of 3 shows "3"; zero or less hides that dot.
     */
    private void updateRedPoints() {
        if (cgRedPoint == null) {
            return;
        }
        if (AccountManager.getInstance().cgWaitCount > 0) {
            cgRedPoint.setText("" + AccountManager.getInstance().cgWaitCount);
            cgRedPoint.setVisibility(View.VISIBLE);
        } else {
            cgRedPoint.setVisibility(View.GONE);
        }
        if (AccountManager.getInstance().dailyWaitCount > 0) {
            dailyRedPoint.setText("" + AccountManager.getInstance().dailyWaitCount);
            dailyRedPoint.setVisibility(View.VISIBLE);
        } else {
            dailyRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the adapter again makes the RecyclerView rebind from the pass list's current
     * contents.
     */
    private void refreshPassAdapter() {
        recyclerView.setAdapter(passTaskAdapter);
    }

    /**
     * The cash adapter replaces the daily one whenever zbTaskFlag is 1; the log reports the daily
     * list size either way.
     */
    private void updateDailyAdapter() {
        if (AppConfig.zbTaskFlag == 1) {
            recyclerView.setAdapter(cashTaskAdapter);
        } else {
            recyclerView.setAdapter(dailyTaskAdapter);
        }
        Logger.debug(TaskFragment.class.getSimpleName(), "updateDailyAdapter:" + dailyTaskList.size());
    }

    /**
     * Passing true hides the list and shows the empty view, whose tap retries loadTaskList; false
     * reverses this. Each true call sets a new click listener, replacing the previous one.
     */
    private void showNetEmpty(boolean empty) {
        if (empty) {
            recyclerView.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTaskList();
                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        // With zbTaskFlag 1 the page opens on the second tab. Otherwise it starts on the pass tab,
        // whose adapter initViews already attached.
        if (AppConfig.zbTaskFlag == 1) {
            selectedTab = 1;
            layoutCg.setSelected(false);
            layoutDaily.setSelected(true);
            updateDailyAdapter();
        } else {
            layoutCg.setSelected(true);
        }


        // Tab clicks update selectedTab, both selection states and the adapter without reloading,
        // so a tab shows whatever the last load put in its list.
        layoutCg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                layoutCg.setSelected(true);
                layoutDaily.setSelected(false);
                refreshPassAdapter();
            }
        });

        layoutDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                layoutCg.setSelected(false);
                layoutDaily.setSelected(true);
                updateDailyAdapter();
            }
        });


        AccountManager.getInstance().addAccountListener(accountListener);

        dailyTaskAdapter.setMakeListener(new DailyTaskAdapter.MakeMoneyListener() {
            @Override
            public void onMakeClick() {
                TrackerReporter.reportEvent("u_task_make_money", null);
                getActivity().startActivity(new Intent(getActivity(), TaskMoneyActivityNew.class));
            }
        });

        // Paired with the unregister in onDestroyView so each created view registers this
        // subscriber once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeAccountListener(accountListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so loadTaskList can touch views; submitAnswerTask posts this
     * event after a successful submission.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshMessageEvent messageEvent) {
        loadTaskList();
    }

    /**
     * Runs on every resume, but both calls have no effect while the visible hint is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTaskList();
        setStatusBar();
    }

    /**
     * Returns early while the page is not visible. With no network it shows the empty view without
     * sending a request.
     */
    private void loadTaskList() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            return;
        }
        RetrofitHttpManager.post("http://api.example/tasks/task_list")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        showNetEmpty(true);
                    }

                    // Any exception while parsing or copying, such as a malformed body or a null
                    // entity, switches to the empty view.
                    public void parseResponse(String result) {
                        Logger.debug("task", "task list=" + result);
                        try {
                            JSONObject jObj = new JSONObject(result);
                            // The empty view is cleared as soon as the body parses as JSON, before
                            // the code is checked. A non-1 code therefore keeps the list visible
                            // with its previous contents.
                            showNetEmpty(false);
                            if (jObj.optInt("code") == 1) {
                                TaskEntity taskEntity = GsonUtils.getGson()
                                        .fromJson(jObj.optString("data"), TaskEntity.class);
                                // Each list is cleared and then refilled; a null server list
                                // leaves it empty rather than stale.
                                cgTaskList.clear();
                                if (taskEntity.getCg_task_list() != null) {
                                    cgTaskList.addAll(taskEntity.getCg_task_list());
                                }
                                dailyTaskList.clear();
                                if (taskEntity.getDaily_task_list() != null) {
                                    dailyTaskList.addAll(taskEntity.getDaily_task_list());
                                }
                                dailyTaskAdapter.setSignData(taskEntity.getSign_in_title(),
                                        taskEntity.getSign_in_btn(), taskEntity.getSign_in_list());

                                // The next level becomes a string by concatenation, so 5 becomes
                                // "5".
                                passTaskAdapter.setGfTaskData("" + taskEntity.getNext_level(),
                                        taskEntity.getCg_gf_task_list());
                                zbTaskList.clear();
                                if (taskEntity.getZb_task_data() != null &&
                                        taskEntity.getZb_task_data().getZb_task_list() != null) {
                                    zbTaskList.addAll(taskEntity.getZb_task_data().getZb_task_list());
                                }
                                // All three adapters are notified, whichever one is attached, so
                                // switching tabs later shows current data.
                                cashTaskAdapter.notifyDataSetChanged();
                                passTaskAdapter.notifyDataSetChanged();
                                dailyTaskAdapter.notifyDataSetChanged();
                                Logger.debug(TaskFragment.class.getSimpleName(), "taskEntity.getDaily_task_list="
                                        + dailyTaskList.size());
                                Logger.debug(TaskFragment.class.getSimpleName(), "taskEntity.getTasks_list="
                                        + cgTaskList.size());
                            }
                        } catch (Exception e) {
                            showNetEmpty(true);
                            Logger.debug(TaskFragment.class.getSimpleName(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * Styling applies only while visible, so an off-screen page does not restyle the status bar.
     */
    @Override
    public void setStatusBar() {
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarColor(R.color.task_title_bg)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    @Override
    public String getPageName() {
        // Returns the same page name as TaskFragmentSingle.
        return "p_task";
    }

}
