/*
 * Shows reward progress rows, each with a bar, a "won/needed" count and a status button. When
 * btn_stat is 0 the button only shows a toast with the remaining count. Any other value makes it
 * claimable. A claim flips the row to 0 and rebinds it, then reports a tracking event and posts a
 * draw-info request. A success with code 1 opens a LotteryBoxDialog for that row, and an error
 * restores the row. The listener is told of the tap straight after the request is sent, not after
 * the reply.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.Logger;
import app.dialog.LotteryBoxDialog;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.BoxDrawEntry;
import com.calbeto.wzking.home.answer.entity.BoxInfoEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BoxProgressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument, which may be null. Null is treated as an empty list.
     */
    private List<BoxInfoEntry.InfoListBean> infoList = new ArrayList<>();
    private Context context;
    private OnProgressClickListener listener;

    public interface OnProgressClickListener{
        void onProgressClick(int position);
    }

    public void setOnProgressClickListener(OnProgressClickListener listener) {
        this.listener = listener;
    }

    public BoxProgressListAdapter(Context context, List<BoxInfoEntry.InfoListBean> infoList){
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Logger.debug("BoxProgressListAdapter","BoxProgressListAdapter onCreateViewHolder ");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_box_progress_item, viewGroup, false);
        return new BoxProgressHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Logger.debug("BoxProgressListAdapter","BoxProgressListAdapter onBindViewHolder ");
        if(null == infoList){
            return;
        }
        bindProgress(viewHolder,infoList.get(i), i);
    }

    private void bindProgress(RecyclerView.ViewHolder holder,  BoxInfoEntry.InfoListBean bean,int p){
        BoxProgressHolder progressHolder = (BoxProgressHolder)holder;
        // The max must be set before the progress, because ProgressBar clamps progress to the
        // current max. Example: with an old max of 5, setting progress 8 first would stick at 5.
        progressHolder.progressBar.setMax(bean.getNeed_game_count());
        Logger.debug("BoxProgressListAdapter","BoxProgressListAdapter bean.getNeed_game_count() " +bean.getNeed_game_count());
        progressHolder.progressBar.setProgress(bean.getWin_game_count());
        // Example: 3 wins of 10 needed shows "3/10".
        progressHolder.progressText.setText(bean.getWin_game_count()+"/"+bean.getNeed_game_count());
        progressHolder.statusText.setText(bean.getBtn_desc());
        // Only 0 means not claimable. Every other value gets the claim handler.
        if (bean.getBtn_stat() == 0) {
            progressHolder.statusButton.setBackgroundResource(R.drawable.box_btn_nor_bg);
            progressHolder.statusText.setTextColor(Color.parseColor("#60A6C5"));
            // The listener is set in both branches, so a recycled holder never keeps the other
            // branch's handler.
            progressHolder.statusButton.setOnClickListener(v -> showRemainingHint(bean, v));
        } else {
            progressHolder.statusButton.setBackgroundResource(R.drawable.box_btn_can_bg);
            progressHolder.statusText.setTextColor(context.getResources().getColor(R.color.white));
            progressHolder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is switched to state 0 and rebound before the request is sent. A
                    // second tap then reaches the hint branch instead of sending the request
                    // again, unless the request fails, which gives the row its state back.
                    final int btnStat = bean.getBtn_stat();
                    bean.setBtn_stat(0);
                    notifyItemChanged(p);
                    // The event carries the row position as a string.
                    Map<String,String> params = new HashMap<>();
                    params.put("position",""+p);
                    TrackerReporter.reportEvent("b_box_progress_click",params);
                    // The request is asynchronous. Its callbacks run later, after this onClick has
                    // already returned.
                    RetrofitHttpManager.post("http://game.example/box/box_draw_info")
                            .execute(new SimpleCallBack<String>(){

                                @Override
                                public void onSuccess(String result) {
                                    handleDrawInfo(result);
                                }

                                @Override
                                public void onError(ApiException e) {
                                    Logger.debug("BoxProgressListAdapter","BOX_DRAW_INFO onError:"+e.getMessage());
                                    // Puts back the btn_stat saved before the tap, so the row can
                                    // be claimed again.
                                    bean.setBtn_stat(btnStat);
                                    notifyItemChanged(p);
                                }

                                // Opens the dialog only when "code" is 1; any other code is
                                // ignored. A missing "data" object makes toString throw on null,
                                // and that is caught and logged below.
                                public void handleDrawInfo(String result) {
                                    Logger.debug("BoxProgressListAdapter","BOX_DRAW_INFO="+result);
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        int code = json.optInt("code");
                                        if(code == 1){
                                            BoxDrawEntry entry = new Gson().fromJson(json.optJSONObject("data").toString(), BoxDrawEntry.class);
                                            LotteryBoxDialog dialog = new LotteryBoxDialog(context,p,entry);
                                            if(!dialog.isShowing()){
                                                dialog.show();
                                            }
                                        }
                                    }catch (Exception e){
                                        Logger.debug("BoxProgressListAdapter","BOX_INFO error:"+e.getMessage());
                                    }
                                }
                            });
                    // Called right after the request is sent, so the listener sees the click
                    // before any result arrives.
                    if(listener != null){
                        listener.onProgressClick(p);
                    }
                }
            });
        }
    }


    private void showRemainingHint(BoxInfoEntry.InfoListBean bean, View v) {
        int need = bean.getNeed_game_count();
        int win = bean.getWin_game_count();
        // Example: need 10 and win 7 gives 3, shown as "继续答对3道题可领取哦～". A remainder of 0 or less
        // shows nothing.
        int remain = need - win;
        if (remain > 0) {
            ToastUtils.showToast(context,"继续答对"+remain+"道题可领取哦～");
        }
    }

    @Override
    public int getItemCount() {
        return infoList == null ? 0 : infoList.size();
    }

    /**
     * Caches the bar, the status button and its label, and the count text for one row.
     */
    public final class BoxProgressHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;
        private final View statusButton;
        private final TextView statusText;
        private final TextView progressText;

        public BoxProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
            statusButton = itemView.findViewById(R.id.btn_status);
            statusText = itemView.findViewById(R.id.tv_status);
            progressText = itemView.findViewById(R.id.progress_tv);
        }
    }
}
