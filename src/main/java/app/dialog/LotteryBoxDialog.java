/*
 * Shows a full-screen box lottery whose nine cells come from a BoxDrawEntry, asks the server which
 * prize the box at boxIndex yields, and animates the lottery view to stop on it. onCreate binds
 * the view and fills the cells, then posts the draw request half a second later. A code-1 reply
 * stores the reward and starts the spin. When the view reports the spin finished, onLotteryFinish
 * shows the matching reward dialog and closes this one.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.home.answer.entity.BoxDrawEntry;
import com.calbeto.wzking.home.answer.entity.BoxRewardEntry;
import com.calbeto.wzking.lottery.LotteryBoxDialogView;
import com.lannevel.box.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LotteryBoxDialog extends Dialog implements LotteryBoxDialogView.LotteryFinishCallback{

    public BoxRewardEntry rewardEntry;
    private Context context;
    private LotteryBoxDialogView lotteryView;
    private  BoxDrawEntry drawEntry;
    private boolean isDrawing = false;
    private int num = 0;
    private int clickNumber = 0;
    private String  title = "";
    private String  title2 = "";
    private int boxIndex = 0;
    /**
     * When draw_list is non-null it must hold at least eight entries, because fillLuckConfigs
     * reads indexes 0 to 7.
     */
    public LotteryBoxDialog(Context context,int boxIndex, BoxDrawEntry drawEntry) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.drawEntry = drawEntry;
        this.boxIndex = boxIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery_box);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither back nor an outside touch closes it. In this class, only onLotteryFinish or a
        // failed draw dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initLottery must run first: fillLuckConfigs and the delayed draw both use lotteryView,
        // which it looks up.
        initLottery();
        fillLuckConfigs();
        // The draw starts 500 ms after creation, without waiting for a click. It runs on a Handler
        // bound to the creating thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackerReporter.reportEvent("b_go_draw_click_box",new HashMap<>());
                // isDrawing and setDraw(true) mark the draw as started before the reply arrives.
                // Nothing in this class sets them back.
                isDrawing = true;
                lotteryView.setDraw(true);
                JSONObject object = new JSONObject();
                try {
                    // The box index is sent as a JSON string, e.g. boxIndex 2 gives {"index":"2"}.
                    object.put("index", "" + boxIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
                RetrofitHttpManager.post("https://api.example/box/box_draw").requestBody(requestBody).execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResult((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug("LotteryViewBoxDialog", "BOX_DRAW>>>>onError e " + e);
                        dismiss();
                    }

                    public void handleResult(String r) {
                        Logger.debug("LotteryViewBoxDialog", "BOX_DRAW>>>>result>>>> " + r);
                        try {
                            JSONObject response = new JSONObject(r);
                            // getInt throws on a missing code. Only code 1 starts the lottery; other
                            // codes, bad replies and request errors close the dialog.
                            int code = response.getInt("code");
                            if (code == 1) {
                                JSONObject data = response.getJSONObject("data");
                                int position = data.optInt("position");

                                // rewardEntry is parsed from the same data object before the spin
                                // starts, because onLotteryFinish reads it once the animation
                                // ends.
                                rewardEntry = new Gson().fromJson(response.optJSONObject("data").toString(), BoxRewardEntry.class);
                                // The server position is shifted down by one for setLuckNum, so
                                // position 3 becomes 2.
                                lotteryView.setLuckNum(position - 1);
                                lotteryView.startLottery();
                            } else {
                                dismiss();
                            }


                        } catch (Exception e) {
                            dismiss();
                        }
                    }
                });
            }
        }, 500);


    }

    /**
     * Builds nine cells. Read as a 3x3 grid in row order, the top row takes entries 0–2, the
     * middle row entry 7, a center cell and entry 3, and the bottom row entries 6, 5 and 4, so
     * entries 0–7 circle the center clockwise. The center is a new nameless bean that carries only
     * entry 3's icon. A null draw_list leaves the list empty.
     */
    private void fillLuckConfigs(){
        List<BoxDrawEntry.DrawListBean> luckConfs = new ArrayList<>();
        if(drawEntry.getDraw_list() != null){
            for (int i = 0;i < 9;i++){
                if(i < 3){
                    // add(index, …) works only because each i is added in order, so the index
                    // always equals the current list size.
                    luckConfs.add(i,drawEntry.getDraw_list().get(i));
                }
                if(i ==3){
                    luckConfs.add(3,drawEntry.getDraw_list().get(7));
                }
                if(i ==4){
                    BoxDrawEntry.DrawListBean bean = new BoxDrawEntry.DrawListBean();
                    bean.setName("");
                    bean.setIcon(drawEntry.getDraw_list().get(3).getIcon());
                    luckConfs.add(4,bean);
                }
                if(i ==5){
                    luckConfs.add(5,drawEntry.getDraw_list().get(3));
                }
                if(i ==6){
                    luckConfs.add(6,drawEntry.getDraw_list().get(6));
                }
                if(i ==7){
                    luckConfs.add(7,drawEntry.getDraw_list().get(5));
                }
                if(i ==8){
                    luckConfs.add(8,drawEntry.getDraw_list().get(4));
                }
            }
        }

        lotteryView.setLuckConfs(luckConfs);
    }

    private void initLottery() {
        lotteryView = findViewById(R.id.lotteryview);
        lotteryView.setDraw(isDrawing);
        lotteryView.setOnLotteryFinishCallBack(this);
    }





    @Override
    public void onLotteryFinish() {
        // is_exchange_card 1 selects the card reward dialog; any other value selects the plain
        // reward dialog. dismiss runs after either one is shown.
        if (rewardEntry.getIs_exchange_card() == 1) {
            DialogHelper.showBoxRewardCardDialog(context,rewardEntry);
        } else {
            DialogHelper.showBoxRewardDialog(context,rewardEntry);
        }
        dismiss();

    }

}
