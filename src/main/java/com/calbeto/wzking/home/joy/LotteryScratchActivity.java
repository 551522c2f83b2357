/*
 * Runs a two-part scratch card for one card number and pays out its prize. The launch intent gives
 * the card number, a top reward amount and a reward type. onCreate finds the views, then posts the
 * card number to load the card page, whose data fills the labels and a three-column grid. Each
 * scratch view, once completed, hides itself and raises a shared counter, and the second
 * completion submits the card and shows a reward dialog. The dialog's cancel path plays a video
 * ad, and a fully watched video asks the server for a further reward that updates the open dialog.
 * A local "update_home" broadcast goes out at most once, after a successful submit or on destroy
 * once both parts were scratched.
 */
package com.calbeto.wzking.home.joy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AdInitManager;
import app.dialog.HintDialogs;
import app.dialog.SoundPlayer;
import app.dialog.AccountManager;
import app.dialog.TrackerReporter;
import app.dialog.DialogHelper;
import app.dialog.ToastUtils;
import app.dialog.Logger;
import app.dialog.StringUtils;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.joy.adapter.LotteryScratchAdapter;
import com.calbeto.wzking.home.joy.entry.LotteryScratchEntry;
import com.calbeto.wzking.home.joy.views.ScratchView;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Also the click handler for the hint image and the back button, which initView registers with
 * this activity.
 */
public class LotteryScratchActivity extends AppBoxBaseActivity implements View.OnClickListener {
    private ScratchView topScratch;
    private ScratchView bottomScratch;
    private TextView rewardText;
    private TextView nameText;
    private TextView flashCoinText;
    private ImageView coinImage;
    private ImageView hintImage;
    /**
     * Comes from the launch intent. "gold" selects the coin label and image in showPrize, and any
     * other value, including null, selects the cash ones.
     */
    private String rewardType;
    private int spanCount = 3;

    /**
     * Stores the three values under the same extra keys that onCreate reads back.
     */
    public static void startLotteryActivity(Context context, String cardNum, int reward, String type) {
        Intent intent = new Intent(context, LotteryScratchActivity.class);
        intent.putExtra("card_num", cardNum);
        intent.putExtra("reward", reward);
        intent.putExtra("reward_type", type);
        context.startActivity(intent);
    }

    private LotteryScratchActivity activity;


    private String cardNum;
    /**
     * Defaults to 0 when the intent has no "reward" extra, and is only ever shown as text.
     */
    private int reward;
    private RecyclerView recyclerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_scratch_activity);
        cardNum = getIntent().getStringExtra("card_num");
        reward = getIntent().getIntExtra("reward",0);
        rewardType= getIntent().getStringExtra("reward_type");

        // initView runs before the request so that the view fields the response handler writes to
        // are already set.
        initView();
        requestCardPage();
        activity = this;
    }

    /**
     * Posts {"card_num": cardNum} as JSON. With org.json, putting a null value removes the key, so
     * a missing card number sends an empty object.
     */
    private void requestCardPage() {

        JSONObject json = new JSONObject();
        try {
            json.put("card_num", cardNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"), json.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.example/lottery/scratch_card_page").requestBody(body);
        request.execute(new SimpleCallBack() {

            @Override
            public void onSuccess(Object o) {
                // The callback result is taken to be the raw response body as text.
                handleCardResponse((String) o);
            }

            private void handleCardResponse(String s) {
                Logger.debug("LotteryScratchActivity",s);
                try {
                    // Gson returns null for empty input, which leads to the same toast as a non-1
                    // code. A parse exception is only logged, and the user sees nothing.
                    LotteryScratchEntry entry = new Gson().fromJson(s, LotteryScratchEntry.class);
                    if(entry != null){
                        // A code of 1 means success. Any other code shows the network-error toast
                        // and leaves the card unfilled.
                        if(entry.getCode() == 1){
                            showPrize(entry.getData());
                        }else{
                            ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                        }
                    }else{
                        ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                }catch (Exception e){
                    Logger.debug("LotteryScratchActivity",e.getMessage());
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Fills the labels and the grid from the card-page data. The top prize text uses the amount
     * and type from the intent, while the secondary prize uses the server's reward_type and
     * slave_prize.
     */
    private void showPrize(LotteryScratchEntry.DataBean data) {
        if(data == null){
            return;
        }
        // Tells the player to collect three of the winning element to win the grand prize, using
        // the element name from the server.
        nameText.setText("集齐3个"+data.getWin_element_name() +"即可赢得大奖！");
        if(Objects.equals(rewardType, "gold")){
            rewardText.setText(reward+"金币");
            coinImage.setImageResource(R.drawable.lottery_flash_coin);
        }else{
            rewardText.setText(reward+"元现金");
            coinImage.setImageResource(R.drawable.lottery_crash);
        }

        if(StringUtils.isEqual("cash",data.getReward_type())) {
            flashCoinText.setText(data.getSlave_prize()+"元现金");
        }else{
            // The int cast drops the fraction, so a gold prize of 12.9 shows as "12金币". The cash
            // branch above prints the raw value, so 0.5 shows as "0.5元现金".
            int slave = (int)data.getSlave_prize();
            flashCoinText.setText(slave+"金币");
        }

        // The master elements fill the grid, laid out in spanCount columns by the manager set in
        // initView.
        LotteryScratchAdapter adapter = new LotteryScratchAdapter(this,data.getMaster_element());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getPageName() {
        return "p_lottery_scratch";
    }

    /**
     * Counts completed scratch views, one per view. submitScratch acts only on the call that makes
     * it 2, and onDestroy uses it to tell whether both parts were scratched.
     */
    private int scratchCount = 0;
    private void initView() {
        Logger.debug("dev","initView ");
        rewardText = findViewById(R.id.tv_reward);
        nameText = findViewById(R.id.tv_name);
        flashCoinText = findViewById(R.id.tv_flash_coin);
        hintImage = findViewById(R.id.img_hint);
        topScratch = findViewById(R.id.scratch_top);
        // Sets an eraser size of 80 and a max percent of 50 on the top view. The bottom view is
        // set up the same way.
        topScratch.setEraserSize(80);
        topScratch.setMaxPercent(50);
        topScratch.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onCompleted(View view) {
                // Hiding the finished overlay shows the content beneath it in full before the
                // count is checked.
                topScratch.setVisibility(View.GONE);
                scratchCount++;
                submitScratch();
            }
        });
        topScratch.setWatermark(R.drawable.lottery_scratch_top);

        bottomScratch = findViewById(R.id.scratch_bottom);

        bottomScratch.setMaxPercent(50);
        bottomScratch.setEraserSize(80);
        bottomScratch.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onCompleted(View view) {
                bottomScratch.setVisibility(View.GONE);
                scratchCount++;
                submitScratch();
            }
        });
        bottomScratch.setWatermark(R.drawable.lottery_scratch_bottom);

        coinImage = findViewById(R.id.img_coin);
        hintImage.setOnClickListener(this);


        recyclerView = findViewById(R.id.recyvlerview);
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);

        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * Called on each completion, and returns early until both overlays are done, so the submit
     * request is sent on the second completion only.
     */
    private void submitScratch() {
        Logger.debug("dev","showReward  scratch_num "+ scratchCount+"");
        if(scratchCount != 2){
            return;
        }
      //  两张刮刮卡都刮开之后调用提交接口，返回数据后显示奖励弹窗
        JSONObject json = new JSONObject();
        try {
            json.put("card_num", cardNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"), json.toString());

        PostRequest request = RetrofitHttpManager.post("http://api.example/lottery/scratch_card_submit").requestBody(body);
        request.execute(new SimpleCallBack() {

            @Override
            public void onSuccess(Object o) {
                handleSubmitResponse((String) o);
            }

            private void handleSubmitResponse(String s) {
                Logger.debug("dev","showReward  onSuccess s "+s);

                try {
                    JSONObject json = new JSONObject(s);
                    // Only code 1 goes on. Any other code ends silently with no dialog, no refresh
                    // and no broadcast.
                    if (json.optInt("code",0)==1) {
                        JSONObject jsonData = json.optJSONObject("data");
                        int bonusGold = jsonData.optInt("bonus_gold",0);
                        double bonusCash = jsonData.optDouble("bonus_cash",0);
                        // Two decimals for display: 1.5 becomes "1.50".
                        String bonusCashCent = String.format("%.2f", bonusCash);

                        String showString = "";

                        // Chooses the label. bonus_cash 0 with bonus_gold 120 gives "+120金币",
                        // bonus_gold 0 with cash 1.5 gives "+1.50元", and both nonzero gives
                        // "+120金币=1.50元". Both zero falls into the first case as "+0金币".
                        if(bonusCash == 0){
                            showString = "+"+bonusGold+"金币";
                        }else if(bonusGold == 0){
                            showString ="+"+bonusCashCent+"元";
                        }else{
                            showString = "+"+bonusGold+"金币="+bonusCashCent+"元";
                        }
                        SoundPlayer.getMusic().playRawResource(LotteryScratchActivity.this, R.raw.right);
                        // guaguaDialogTag marks this dialog, and the same tag goes into the
                        // video-show tracking event so the two can be matched.
                        DialogHelper.showRewardDialog(LotteryScratchActivity.this, showString, "", DialogHelper.guaguaDialogTag, new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Confirming closes the screen. onDestroy then calls
                                // sendUpdateBroadcast, which does nothing if the submit already
                                // sent the broadcast.
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                // The cancel path offers the video. Only a video played to the end
                                // leads to requestCloseVideo, while an error shows a toast and
                                // keeps the screen open.
                                AdInitManager.getInstance().showVideo(new AdInitManager.AdVideoCallback() {
                                    @Override
                                    public void onVideoError(String message) {
                                        ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                                    }

                                    @Override
                                    public void onVideoResult(String source, boolean isPlayEnd) {
                                        // A skipped video shows "skipped video, doubling failed"
                                        // and finishes without asking for the extra reward.
                                        if (!isPlayEnd) {
                                            ToastUtils.showToast(BaseApplication.getContext(), "跳过视频，翻倍失败", Toast.LENGTH_LONG);
                                            finish();
                                            return;
                                        }
                                        //发放奖励
                                        requestCloseVideo();
                                    }

                                    @Override
                                    public void onVideoClose(String source) {
                                        //关闭广告
                                    }

                                    @Override
                                    public void onVideoShow(String source) {
                                        // Reports b_show_video with the dialog tag as soon as the
                                        // ad is shown, whether or not it is watched to the end.
                                        HashMap<String, String> extra = new HashMap<>();
                                        extra.put("dialogType", DialogHelper.guaguaDialogTag);
                                        TrackerReporter.reportEvent("b_show_video", extra);
                                    }
                                }, AdInitManager.getPlacement(), null);
                            }
                        });
                        // Runs right after the dialog opens, whatever the user picks, so the
                        // account data and the home screen update from the submitted result.
                        AccountManager.getInstance().refreshUserInfo();
                        sendUpdateBroadcast();

                    }
                }catch (Exception e){
                    Logger.debug("LotteryScratchActivity",e.getMessage());
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 请求关闭视频接口，获取奖励
     */
    private void requestCloseVideo() {
        // Asks for the reward tied to the watched video, naming the lottery type "scratch_in_card"
        // and this card number.
        JSONObject json = new JSONObject();
        try {
            json.put("lottery_type", "scratch_in_card");
            json.put("card_num", cardNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"), json.toString());
        PostRequest request = RetrofitHttpManager.post("http://api.example/lottery/close_video").requestBody(body);
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleCloseResponse((String) o);
            }

            private void handleCloseResponse(String s) {
                Logger.debug("LotteryScratchActivity", s);

                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code", 0) == 1) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        int bonusGold = jsonObject.optInt("bonus_gold", 0);
                        double bonusCash = jsonObject.optDouble("bonus_cash", 0);
                        // Updates the reward dialog that is already open with the new gold and
                        // cash amounts instead of opening another. Confirming it closes the
                        // screen, and cancelling does nothing.
                        DialogHelper.refreshRewardDialog(bonusGold, bonusCash, new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        // Refreshes account data again so the extra reward is reflected.
                        AccountManager.getInstance().refreshUserInfo();
                    }
                } catch (Exception e) {
                    Logger.debug("LotteryScratchActivity", e.getMessage());
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the two views registered in initView reach this switch. Other ids fall through and
        // do nothing.
        switch (view.getId()) {
            case R.id.img_hint:
                HintDialogs.showHint(this);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }


    private Dialog dialog;

    /**
     * Releases both scratch views, then sends the home update if both parts were scratched, even
     * when the submit request failed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        dialog = null;
        if (topScratch != null) {
            topScratch.release();
        }
        if (bottomScratch != null) {
            bottomScratch.release();
        }
        if(scratchCount < 2){
            onIncomplete();
        }else{
            sendUpdateBroadcast();
        }
    }

    /**
     * Set on the first send, because both the submit success path and onDestroy call
     * sendUpdateBroadcast for the same card.
     */
    private boolean broadcastSent = false;

    private void sendUpdateBroadcast() {
        if (broadcastSent) {
            return;
        }
        broadcastSent = true;
        // Sent with the application context through LocalBroadcastManager, so only receivers
        // registered in this process for "update_home" get it.
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("update_home"));
    }

    private void onIncomplete() {
    }
}
