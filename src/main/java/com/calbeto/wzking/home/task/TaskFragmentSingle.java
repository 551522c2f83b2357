/*
 * Single-tab version of the task page: one RecyclerView always backed by DailyTaskAdapter, with
 * the same loading flow as the two-tab page. loadTaskList posts to the task-list endpoint, refills
 * the daily, pass and cash lists in place, hands sign-in data to the daily adapter and notifies
 * it. Reloads come from becoming visible, onResume, account info updates, TaskRefreshMessageEvent,
 * and taps on the empty view. initViews must run before initListeners, which attaches the adapter
 * and registers the account listener and EventBus subscriber that onDestroyView removes.
 */
package com.calbeto.wzking.home.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.AppConfig;
import app.dialog.Logger;
import app.dialog.NetworkUtils;
import app.dialog.TinyRedPackManager;
import app.dialog.TrackerReporter;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntity;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.message.TaskRefreshMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 任务页面
 */
public class TaskFragmentSingle extends BaseFragment {

    private View rootView;

    private TextView tabCgTask;
    private TextView tabTaskList;

    private FrameLayout layoutDaily;
    private TextView cgRedPoint;
    private TextView dailyRedPoint;

    private RecyclerView recyclerView;

    private List<TaskEntity.CgTaskListBean> cgTaskList;

    private List<TaskEntity.DailyTaskListBean> dailyTaskList;
    private DailyTaskAdapter dailyTaskAdapter;

    private List<TaskEntity.ZbTaskDataBean.ZbTaskListBean> zbTaskList;

    /**
     * Always 0 here, since this page has only the daily tab.
     */
    private int selectedTab;

    private LinearLayout netEmptyLayout;

    /**
     * An account-state change refreshes red packs only while visible. An info update reloads the
     * list, which is a no-op while hidden, and redraws the red-dot counts.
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
        // the hint is false.
        if (isVisibleToUser && !isPageHidden) {
            setStatusBar();
            loadTaskList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragment_task_single is inflated before initViews, which finds every view through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_task_single, container, false);
        initViews();
        initListeners();
        return rootView;
    }

    private void initViews() {

        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        tabCgTask = rootView.findViewById(R.id.ib_chuanguan_task);
        tabTaskList = rootView.findViewById(R.id.ib_task_list);
        // Only the label changes here; unlike the two-tab page, the flag does not choose a
        // different adapter.
        if (AppConfig.zbTaskFlag == 1) {
            tabTaskList.setText("赚钱任务");
        }

        layoutDaily = rootView.findViewById(R.id.layout_daily);

        cgRedPoint = rootView.findViewById(R.id.cg_red_point_red);
        dailyRedPoint = rootView.findViewById(R.id.daily_red_point_red);

        updateRedPoints();

        recyclerView = rootView.findViewById(R.id.recycler_task);
        // These lists are cleared and refilled by every load; only dailyTaskList is handed to an
        // adapter in this class.
        cgTaskList = new ArrayList<>();

        dailyTaskList = new ArrayList<>();
        dailyTaskAdapter = new DailyTaskAdapter(getActivity(), dailyTaskList);

        zbTaskList = new ArrayList<>();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        // No adapter is set here; initListeners attaches the daily adapter right after.
        recyclerView.setLayoutManager(manager);

    }

    /**
     * Returns while cgRedPoint is null. Otherwise each positive wait count is shown as text, so a
     * dailyWaitCount of 2 shows "2", and zero or less hides that dot.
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
     * Re-attaching the same adapter makes the RecyclerView rebind from the current daily list. The
     * first log records the zbTaskFlag value, although the flag does not affect the choice here.
     */
    private void updateDailyAdapter() {
        Logger.debug("TaskFragment", "updateDailyAdapter:ConfigFromServer.is_crash " + AppConfig.zbTaskFlag);
        recyclerView.setAdapter(dailyTaskAdapter);
        Logger.debug("TaskFragment", "updateDailyAdapter:" + dailyTaskList.size());
    }

    /**
     * Passing true hides the list and shows the empty view, whose tap retries loading; false
     * reverses it. The click listener is replaced on each true call.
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


        // Tapping the only tab just re-selects it and re-attaches the daily adapter, without
        // reloading.
        selectedTab = 0;

        layoutDaily.setSelected(true);
        updateDailyAdapter();

        layoutDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                layoutDaily.setSelected(true);
                updateDailyAdapter();
            }
        });


        // Removed again in onDestroyView, together with the EventBus registration below.
        AccountManager.getInstance().addAccountListener(accountListener);

        dailyTaskAdapter.setMakeListener(new DailyTaskAdapter.MakeMoneyListener() {
            @Override
            public void onMakeClick() {
                TrackerReporter.reportEvent("u_task_make_money", null);
                getActivity().startActivity(new Intent(getActivity(), TaskMoneyActivityNew.class));
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeAccountListener(accountListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so loadTaskList can update views whenever a refresh event is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshMessageEvent messageEvent) {
        loadTaskList();
    }

    /**
     * Both calls do nothing while the visible hint is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTaskList();
        setStatusBar();
    }

    /**
     * Skips the request while hidden, and shows the empty view when the network is unavailable.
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

                    public void parseResponse(String result) {
                        Logger.debug("task", "task list=" + result);
                        try {
                            JSONObject jObj = new JSONObject(result);
                            // Cleared once the body is valid JSON, before the code check, so a
                            // non-1 code leaves the previous list on screen.
                            showNetEmpty(false);
                            if (jObj.optInt("code") == 1) {
                                TaskEntity taskEntity = GsonUtils.getGson()
                                        .fromJson(jObj.optString("data"), TaskEntity.class);
                                // Lists are refilled in place; a null server list leaves the local
                                // one empty.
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

                                zbTaskList.clear();
                                if (taskEntity.getZb_task_data() != null &&
                                        taskEntity.getZb_task_data().getZb_task_list() != null) {
                                    zbTaskList.addAll(taskEntity.getZb_task_data().getZb_task_list());
                                }
                                // Only the daily adapter is notified because it is the only
                                // adapter this page creates.
                                dailyTaskAdapter.notifyDataSetChanged();
                                Logger.debug("TaskFragment", "taskEntity.getDaily_task_list="
                                        + dailyTaskList.size());
                                Logger.debug("TaskFragment", "taskEntity.getTasks_list="
                                        + cgTaskList.size());
                            }
                        } catch (Exception e) {
                            // Any parse or copy failure, such as malformed JSON or a null entity,
                            // shows the empty view.
                            showNetEmpty(true);
                            Logger.debug("TaskFragment", e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void setStatusBar() {
        // Styling applies only while visible, so an off-screen page leaves the status bar alone.
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarColor(R.color.task_title_bg)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    @Override
    public String getPageName() {
        return "p_task";
    }

}
