/*
 * Shows the earning-tasks page. It posts to the task-info endpoint and parses the JSON reply with
 * Gson into a TaskEntityNew. On code 1 it binds three sections: a vertical task list, a two-column
 * grid of earning types and a balance header. On any other result it swaps the scroll view for a
 * tappable empty layout that retries the load. The request runs on create, on every resume and on
 * each TaskRefreshMessageEvent, so the adapters are built once and refreshed afterwards. The last
 * parsed reply, kept in taskEntity, drives the withdraw button: a balance of at least 0.3 both
 * pulses the guide image and allows withdrawal, which then branches on whether the balance exceeds
 * 1.
 */
package com.calbeto.wzking.home.task;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import app.dialog.AccountManager;
import app.dialog.TrackerReporter;
import app.dialog.DialogHelper;
import app.dialog.ClickThrottle;
import app.dialog.WithdrawRequestUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.Logger;
import app.dialog.NetworkUtils;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.CustomLinearLayoutManager;
import com.calbeto.wzking.home.me.withdraw.WxWithdrawActivity;
import com.calbeto.wzking.home.task.entity.TaskEntityNew;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.ThreadMode;

/*
 *赚钱
 */
public class TaskMoneyActivityNew extends AppBoxBaseActivity implements View.OnClickListener {


    private LinearLayout netEmptyLayout;
    private NestedScrollView scrollView;
    private TextView cashText;
    private TextView topDescText;
    private TextView topChangeText;
    private ImageView guideImage;
    private RecyclerView taskRecycler;
    private NewTaskAdapter newTaskAdapter;
    private RecyclerView typeRecycler;
    private TaskTypeAdapter typeAdapter;
    /**
     * Holds the last reply whose JSON parsed; the withdraw click reads the balance and extract
     * info from it, so it stays null until a load gets that far.
     */
    private TaskEntityNew taskEntity;
    /**
     * Holds the running pulse so it can be cancelled before a new one starts, when the guide is
     * hidden and on destroy.
     */
    private AnimatorSet guideAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_task_new);
        initViews();
        // Pairs with the unregister in onDestroy; while registered, every TaskRefreshMessageEvent
        // reloads the page on the main thread.
        EventBus.getDefault().register(this);
        // onResume loads as well, so on first start the request is sent twice.
        loadTaskInfo();
    }

    private void loadTaskInfo() {
        // Without a network no request is sent and the empty layout shows at once; tapping it
        // calls this method again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showEmptyState(true);
            return;
        }
        String url = "http://api.quizapp.example/tasks/new_task_info";
        // The reply arrives in the callback; onError and a failed parse both fall back to the
        // empty state.
        RetrofitHttpManager.post(url).execute(new SimpleCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                parseTaskInfo(response);
            }

            @Override
            public void onError(ApiException error) {
                showEmptyState(true);
            }

            public void parseTaskInfo(String result) {
                Logger.debug("task","task list="+result);
                try {
                    // Assigned before the code check, so a reply with a code other than 1 still
                    // replaces the entity that the withdraw button reads; malformed JSON throws
                    // and is caught below.
                    taskEntity = new Gson().fromJson(result, TaskEntityNew.class);
                    // Only code 1 counts as success; a null entity or any other code shows the
                    // empty layout.
                    if (taskEntity != null && taskEntity.getCode() == 1) {
                        showEmptyState(false);

                        // If the reply has no data, bindData throws on it and the catch below
                        // shows the empty state.
                        bindData(taskEntity.getData());

                    } else {
                        showEmptyState(true);
                    }
                } catch (Exception e) {
                    showEmptyState(true);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        loadTaskInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshMessageEvent event) {
        loadTaskInfo();
    }

    /**
     * Each section is bound only when its part of the reply is present, so a missing section keeps
     * whatever the previous load showed.
     */
    private void bindData(TaskEntityNew.DataBean dataBean) {
        //新手任务
        if (dataBean.getTask_info_jingxuan() != null) {
            // The first load creates the adapter; later loads put the new list into the existing
            // one, so the RecyclerView keeps the same adapter.
            if (newTaskAdapter == null) {
                newTaskAdapter = new NewTaskAdapter(this, dataBean.getTask_info_jingxuan());
                taskRecycler.setAdapter(newTaskAdapter);
            } else {
                newTaskAdapter.setData(dataBean.getTask_info_jingxuan());
                newTaskAdapter.notifyDataSetChanged();
            }

        }

        //赚钱方式
        if (dataBean.getTask_list() != null) {
            if (typeAdapter == null) {
                typeAdapter = new TaskTypeAdapter(this, dataBean.getTask_list());
                typeRecycler.setAdapter(typeAdapter);
            } else {
                // setTaskList calls notifyDataSetChanged itself, so this branch needs no extra
                // call.
                typeAdapter.setTaskList(dataBean.getTask_list());
            }
        }

        if (dataBean.getTx_info() != null) {
            // Shows two decimals, so a balance of 0.3 shows as 0.30; String.format uses the
            // default locale, so the decimal separator may be a comma.
            cashText.setText(String.format("%.2f", dataBean.getTx_info().getCash_coupon_balance()));
            if (!TextUtils.isEmpty(dataBean.getTx_info().getDesc()))
                topDescText.setText(dataBean.getTx_info().getDesc());
            if (!TextUtils.isEmpty(dataBean.getTx_info().getCoupon_desc()))
                topChangeText.setText(dataBean.getTx_info().getCoupon_desc());
            // Uses the same 0.3 threshold as the withdraw button: 0.3 or more restarts the pulse
            // on every load, and anything lower hides the guide.
            if(dataBean.getTx_info().getCash_coupon_balance()>=0.3) { //显示引导动画

                showGuideAnimation(true);
            }
            else{
                hideGuideImage();
            }
        }
    }


    /**
     * Must run before the first load, because the callbacks and bindData write to these fields.
     */
    private void initViews() {
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
        cashText = findViewById(R.id.tv_cash);
        topDescText = findViewById(R.id.tv_top_desc);
        topChangeText = findViewById(R.id.tv_top_change);
        netEmptyLayout = findViewById(R.id.layout_net_empty);
        scrollView = findViewById(R.id.nestedScrollView);
        guideImage = findViewById(R.id.iv_guide_withdraw);

        taskRecycler = findViewById(R.id.task_recycler);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        taskRecycler.setLayoutManager(linearLayoutManager);
        // Both lists sit inside the NestedScrollView, so their own nested scrolling is turned off
        // and the outer view scrolls the page; they are also made unfocusable.
        taskRecycler.setNestedScrollingEnabled(false);
        taskRecycler.clearFocus();
        taskRecycler.setFocusable(false);
        taskRecycler.setFocusableInTouchMode(false);

        typeRecycler = findViewById(R.id.type_recycler);
        // Lays out the earning-type grid in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        typeRecycler.setLayoutManager(gridLayoutManager);
        typeRecycler.setNestedScrollingEnabled(false);
        typeRecycler.clearFocus();
        typeRecycler.setFocusable(false);
        typeRecycler.setFocusableInTouchMode(false);
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Cancels any earlier pulse first so only one runs; passing false does nothing.
     */
    private void showGuideAnimation(boolean show){
        if(show){
            guideImage.setVisibility(View.VISIBLE);
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            // Each axis goes 1.0 → 1.15 → 1.0 over 500 ms and repeats forever, with X and Y played
            // together.
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(guideImage, "scaleX", 1.0f, 1.15f, 1f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(guideImage, "scaleY", 1.0f, 1.15f, 1f);
            scaleUpX.setRepeatCount(ValueAnimator.INFINITE);
            scaleUpY.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(scaleUpX).with(scaleUpY);
            // Raises the image above its siblings so the pulse draws over them.
            guideImage.bringToFront();
            animatorSet.start();
            guideAnimator = animatorSet;
        }


    }

    /**
     * Does nothing unless the guide is visible; cancelling the set stops the endless repeat, and
     * GONE removes the image from the layout.
     */
    private void hideGuideImage(){
        if(guideImage!=null && guideImage.getVisibility()== View.VISIBLE){
            guideImage.clearAnimation();
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            guideImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pulse repeats forever, so it is cancelled here to stop it driving the image after
        // the page closes.
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void initImmersionBar() {
        ImmersionBar
                .with(this).statusBarColor(R.color.setting_title_bg)
                .fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public String getPageName() {
        return "p_task_make_money";
    }

    /**
     * 判断是否存在空界面
     */
    private void showEmptyState(boolean isEmptyState) {
        // INVISIBLE keeps the scroll view's space in the layout while the empty layout covers the
        // page.
        if (isEmptyState) {
            scrollView.setVisibility(View.INVISIBLE);

            netEmptyLayout.setVisibility(View.VISIBLE);
            // The listener is attached again on each empty state; a tap reloads, and a successful
            // reply switches the views back.
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTaskInfo();
                }
            });
        } else {
            scrollView.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdraw://提现
                // Nothing to withdraw until a reply with the balance has loaded.
                if (taskEntity == null || taskEntity.getData() == null || taskEntity.getData().getTx_info() == null) {
                    break;
                }
                // A balance below 0.3 only shows a toast saying the commission is too low; 0.3 or
                // more goes to the withdraw flow.
                if(taskEntity.getData().getTx_info().getCash_coupon_balance()>=0.3){ //0.3可以提现
                    onWithdrawClick(v);
                }else {
                    Toast.makeText(BaseApplication.getContext(), "佣金不足，快去做任务赚佣金吧", Toast.LENGTH_SHORT).show();
                }
                break;


        }

    }

    /**
     * 提现点击
     */
    private void onWithdrawClick(View v) {
        // Repeated taps on the same button id are dropped by ClickThrottle before anything is
        // reported.
        if (ClickThrottle.checkDuplicate(v.getId())) {
            return;
        }
        TrackerReporter.reportEvent("b_click_cashing_btn", null);
        // Only a logged-in, non-tourist account can withdraw; anyone else gets
        // DialogHelper.showWxLoginDialog.
        if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isTourist()) {
            TaskEntityNew.DataBean.ExtractInfoBean extractInfo = taskEntity.getData().getExtract_info();
            // Without extract info the click ends here, after the event has already been reported.
            if (extractInfo == null) {
                return;
            }

            // Hides the guide once a withdrawal is attempted; a later load with a balance of 0.3
            // or more shows it again.
            hideGuideImage();//如果有提现 隐藏动画

            double cashRate = taskEntity.getData().getTx_info().getCash_coupon_balance();
            // Above 1, the balance is stored in AccountManager.cashRate and the withdraw page
            // opens with the extract fields; from 0.3 up to 1, the request goes straight to
            // WithdrawRequestUtils. For example, 1.5 opens the page and 0.8 sends the request.
            if(cashRate>1){

                AccountManager.cashRate=cashRate;
                // Both branches pass the extract type to setLoginToken before leaving this page.
                AccountManager.getInstance().setLoginToken(extractInfo.getExtract_type());
                WxWithdrawActivity.startWithDrawActivity(this, cashRate, "personal",
                        extractInfo.getType(), extractInfo.getWithdraw_tips(), extractInfo.getMutable_fields(),
                        extractInfo.getNeed_fields(), extractInfo.getReject_desc(), extractInfo.getClause(), extractInfo.getClause_url(), false);

            }else{
                AccountManager.getInstance().setLoginToken(extractInfo.getExtract_type());
                //点击提现
                WithdrawRequestUtils.withdrawToWeixin(TaskMoneyActivityNew.this,
                        cashRate, extractInfo.getBox_tx_type(),
                        extractInfo.getExtract_type(),
                        null);
            }

        } else {
            DialogHelper.showWxLoginDialog(this);
        }

    }


}
