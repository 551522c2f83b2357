/*
 * Binds lucky-box rows: an icon, HTML title and description, a button whose background follows its
 * status, an optional help icon, and a per-second countdown for rows with a positive expire time.
 * Each holder owns at most one timer in countDownTimers: a bind cancels the holder's old timer
 * before it may start another, and setData cancels them all. When a countdown reaches zero it
 * posts a MessageEvent on EventBus. Row taps show a toast, post an event, show a dialog or call
 * requestOpenBox, depending on status and action. requestOpenBox posts the box level and, on
 * success, refreshes user info, posts a BoxGuideMessage, reports an event and shows the reward
 * dialog.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.BaseApplication;
import app.dialog.CountDownFormatter;
import app.dialog.AccountManager;
import app.dialog.DialogHelper;
import app.dialog.DensityUtil;
import org.greenrobot.eventbus.EventBus;
import app.dialog.ImageLoader;
import app.dialog.Logger;
import app.dialog.ResponseCallback;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.LottieEntry;
import com.calbeto.wzking.home.answer.entity.LottieRewardEntry;
import com.lannevel.box.message.BoxGuideMessage;
import com.lannevel.box.message.MessageEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LottieItemAdapter extends RecyclerView.Adapter<LottieItemAdapter.ViewHolder> {

    private Context context;
    private List<LottieEntry.DataBean.LuckyListBean> luckyList;
    /**
     * The running countdown of each holder. A new bind of the holder cancels its timer, and
     * setData cancels them all.
     */
    private final Map<ViewHolder, CountDownTimer> countDownTimers = new HashMap<>();
    private boolean timerCancelled = false;

    public LottieItemAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean> luckyList) {
        this.context = context;
        this.luckyList = luckyList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.lottie_box_item, parent, false);
        return new LottieItemAdapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView boxIcon;
        private TextView titleView;
        private TextView descView;
        private TextView timeView;
        private TextView buttonView;
        private ImageView helpIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            boxIcon = itemView.findViewById(R.id.img_level);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            timeView = itemView.findViewById(R.id.tv_time);
            buttonView = itemView.findViewById(R.id.tv_btn);
            helpIcon = itemView.findViewById(R.id.img_help);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final LottieEntry.DataBean.LuckyListBean bean = luckyList.get(position);
        // A null entry returns early, before any of the holder's views or timers are touched.
        if (bean == null) {
            return;
        }

        ImageLoader.load(holder.boxIcon, bean.getBox_icon());
        holder.buttonView.setText(bean.getButton_desc());
        holder.descView.setText(Html.fromHtml(bean.getBottom_desc()));
        holder.titleView.setText(Html.fromHtml(bean.getTop_desc()));

        // Any status other than 0, 1 or 2 leaves the background from the holder's earlier bind.
        switch (bean.getButton_status()) {
            case 0: // 0-灰色 1-蓝色 2-红色
                holder.buttonView.setBackgroundResource(R.drawable.box_status_gray);
                break;
            case 1:
                holder.buttonView.setBackgroundResource(R.drawable.box_status_blue);
                break;
            case 2:
                holder.buttonView.setBackgroundResource(R.drawable.box_status_red);
                break;
            default:
                break;
        }

        // The help icon is visible only when button_mark is 1.
        if (bean.getButton_mark() == 1) {
            holder.helpIcon.setVisibility(View.VISIBLE);
        } else {
            holder.helpIcon.setVisibility(View.GONE);
        }

        // Help taps report the row index, then open the lottie dialog with the bottom description,
        // or with a fixed prompt when button_action is 2.
        holder.helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("index", position + "");
                TrackerReporter.reportEvent("u_click_box_help_dialog", properties);

                String desc = bean.getBottom_desc();
                if (bean.getButton_action() == 2) {
                    desc = "立即开宝箱吧～";
                }
                DialogHelper.showLottieDialog(context, bean.getLucky_box_icon(), desc, position, bean.getButton_status());
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Removing and cancelling the holder's previous timer first stops two countdowns from
        // writing into the same recycled views. This runs even when the new entry has no expire
        // time.
        CountDownTimer oldTimer = countDownTimers.remove(holder);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        // The expire time is counted down by one on each one-second tick below. Action 0 writes
        // the countdown into the description and hides the time view; other actions show it in the
        // time view and keep the bottom description.
        if (bean.getExpire_time() > 0) {
            if (bean.getButton_action() == 0) {
                holder.timeView.setVisibility(View.GONE);
                params.topMargin = DensityUtil.dpToPx(context, 11.0f);
                String text = "<font>本次抽奖: <font color = '#DA3F3F'> " + CountDownFormatter.format(bean.getExpire_time()) + " </font>后<font color = '#DA3F3F'>失效</font></font>";
                holder.descView.setText(Html.fromHtml(text));

            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                params.topMargin = DensityUtil.dpToPx(context, 8.0f);
                String text = "</font><font color = '#DA3F3F'> " + CountDownFormatter.format(bean.getExpire_time()) + " </font>后失效</font>";
                holder.timeView.setText(Html.fromHtml(text));
            }

            // A one-element array lets the anonymous timer decrement a value captured from this
            // bind, which a plain local could not do.
            final long[] secondsLeft = {bean.getExpire_time()};
            // The total of Integer.MAX_VALUE milliseconds, about 24.8 days, only keeps the timer
            // ticking each second. The countdown really ends when secondsLeft reaches 0, not in
            // onFinish.
            CountDownTimer countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    if (timerCancelled) {
                        this.cancel();
                        timerCancelled = false;
                    }

                    // The decrement comes before the check: with an expire time of 3, ticks leave
                    // 2, 1 and then 0. At 0 the timer cancels itself and posts the event once
                    // instead of updating the text.
                    secondsLeft[0]--;
                    if (secondsLeft[0] <= 0) {
                        this.cancel();
                        EventBus.getDefault().post(new MessageEvent(6, "1"));
                    } else {
                        // Renders the same markup as the bind with the new count, into the view
                        // chosen by button_action.
                        if (bean.getButton_action() == 0) {
                            String text = "<font>本次抽奖: <font color = '#DA3F3F'> " + CountDownFormatter.format(secondsLeft[0]) + " </font>后<font color = '#DA3F3F'>失效</font></font>";
                            holder.descView.setText(Html.fromHtml(text));
                        } else {
                            String text = "</font><font color = '#DA3F3F'> " + CountDownFormatter.format(secondsLeft[0]) + " </font>后失效</font>";
                            holder.timeView.setText(Html.fromHtml(text));
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            // Stored by holder so that the next bind of this holder, or setData, can cancel it.
            countDownTimers.put(holder, countDownTimer);
            countDownTimer.start();
        } else {
            holder.timeView.setVisibility(View.GONE);
            params.topMargin = DensityUtil.dpToPx(context, 11.0f);
        }

        // Row taps report index, status and action, then branch on status. Status 0 shows an
        // expired toast or an already-opened toast, depending on the bottom description's wording;
        // status 1 shows the entry's tips; any other status acts on button_action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("index", position + "");
                properties.put("button_status", bean.getButton_status() + "");
                properties.put("button_action", bean.getButton_action() + "");
                TrackerReporter.reportEvent("u_click_box_list_item_activity", properties);

                if (bean.getButton_status() == 0) {
                    // 宝箱过期了&已经打开过
                    if (bean.getBottom_desc().contains("过期")) {
                        ToastUtils.showToast(BaseApplication.getContext(),"很遗憾，抽奖已过期", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(),"宝箱已打开了哦", Toast.LENGTH_LONG);
                    }
                } else if (bean.getButton_status() == 1) {
                    ToastUtils.showToast(BaseApplication.getContext(),bean.getTips(),Toast.LENGTH_LONG);
                } else {
                    // Action 0 requests the box opening, 1 posts a MessageEvent carrying
                    // "key_my_page", 2 shows the no-withdraw dialog, and other actions do nothing.
                    switch (bean.getButton_action()) {
                        case 0:// 打开宝箱点击事件
                            requestOpenBox(bean.getBox_level(), position);
                            break;
                        case 1:
                            EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                            break;
                        case 2:
                            DialogHelper.showNoWithdrawDialog(context);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    // 打开宝箱点击事件
    private void requestOpenBox(String level, final int index) {

        // The body is a JSON object holding only the level. If the put fails, the error is printed
        // and the request still goes out with whatever the object holds.
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent as a UTF-8 JSON body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());

        // The row index is captured for both the tracking event and the reward dialog.
        RetrofitHttpManager.post("http://api.example/reward/lucky_box")
                .requestBody(requestBody)
                .execute(new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // Success delegates to handleResponse, which calls the base onSuccess
                        // before parsing.
                        handleResponse(data);
                    }

                    public void handleResponse(String s) {
                        super.onSuccess(s);

                        try {
                            Logger.debug("LottieItemAdapter onSuccess", s);
                            // The response body is parsed with Gson into a LottieRewardEntry; a
                            // parse failure drops to the catch below.
                            LottieRewardEntry entry = new Gson().fromJson(s, LottieRewardEntry.class);
                            // Only code 1 counts as success. A null entry, any other code or an
                            // exception all end in the same network-error toast.
                            if (entry != null && entry.getCode() == 1) {
                                AccountManager.getInstance().refreshUserInfo();
                                EventBus.getDefault().post(new BoxGuideMessage(2));
                                HashMap<String, String> properties = new HashMap<>();
                                properties.put("index", index + "");
                                if (entry != null && entry.getData() != null) {
                                    // reward_type is added to the event only when the response
                                    // carries data.
                                    properties.put("reward_type", entry.getData().getReward_type());
                                }
                                TrackerReporter.reportEvent("u_open_box_list_item", properties);

                                DialogHelper.showLottieRewardDialog(context, entry.getData(), index);
                            } else {
                                ToastUtils.showToast(BaseApplication.getContext(),"网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            Logger.debug("LottieItemAdapter onError", e.getMessage());
                            ToastUtils.showToast(BaseApplication.getContext(),"网络异常，请稍后再试", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Failures call the base handler, then log the message and show the same
                        // toast as a failed response.
                        super.onError(e);

                        Logger.debug("LottieItemAdapter onError", e.getMessage());
                        ToastUtils.showToast(BaseApplication.getContext(),"网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return luckyList == null ? 0 : luckyList.size();
    }

    /**
     * Cancels the held timers before the rebind so they stop writing countdown text into holders
     * that may now show other items.
     */
    public void setData(List<LottieEntry.DataBean.LuckyListBean> data) {
        this.luckyList = data;
        for (CountDownTimer countDownTimer : countDownTimers.values()) {
            countDownTimer.cancel();
        }
        // Clearing drops the cancelled timers and their holder keys; the binds triggered by
        // notifyDataSetChanged then start fresh timers.
        countDownTimers.clear();
        notifyDataSetChanged();
    }
}
