/*
 * Shows a popup grid of small red packets under an anchor view and runs the countdown until the
 * next packet is ready. requestRedPacks fetches the list, broadcasts the shortest wait, shows the
 * popup and starts the timer; refreshRedPacks only replaces the list and broadcasts. The packet
 * list, timer and time fields are static, while the popup, adapter and listener belong to the
 * single lazily made instance. Each counted tick calls countDownTime on every packet and notifies
 * the listener, which redraws the grid; when the timer ends, the listener restarts it for the next
 * shortest positive wait. Tapping a packet closes the popup and asks the server to open it.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.calbeto.wzking.tinyredpacket.RedData;
import com.calbeto.wzking.tinyredpacket.TinyRedPack;
import com.calbeto.wzking.tinyredpacket.TinyRedPackItemView;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;

import java.util.HashMap;
import java.util.LinkedList;

public class TinyRedPackManager {

    /**
     * Receives the shared timer's events; show installs one that redraws the grid.
     */
    public interface CountDownListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    /**
     * Created on the first getInstance call; the constructor is private.
     */
    private static TinyRedPackManager instance;

    private RedData redData;
    /**
     * Replaced as a whole by each successful fetch. The adapter, timer and broadcast read this
     * field directly, so they see the newest list.
     */
    private static LinkedList<TinyRedPack> redPackList = new LinkedList<>();

    /**
     * Screen position and height of the anchor, taken only when a new popup is built.
     */
    private int anchorX, anchorY,anchorHeight;
    private View anchorView;

    /**
     * Set to true once an open request returns a result.
     */
    public boolean resultReceived = false;


    private RedPackAdapter adapter;

    private PopupWindow popupWindow = null;

    public int getCount(){
        return redPackList.size();
    }

    public LinkedList<TinyRedPack> getRedPackList(){
        return redPackList;
    }

    private boolean isShown = false;
    /**
     * At most one timer runs, because startCountTimer cancels the old one before starting another.
     */
    private static CountDownTimer countDownTimer = null;
    /**
     * total_time of the packet whose wait the current timer counts; stays Long.MAX_VALUE until a
     * timer pass finds a positive wait.
     */
    public static long totalTime = Long.MAX_VALUE;
    /**
     * Milliseconds left on the current timer at its last counted tick.
     */
    public static long lastTickMillis = 0;
    /**
     * Both are told of each tick and finish, listener first; each is called only when not null.
     */
    private CountDownListener listener,secondListener;
    private View contentView = null;
    private Toast toast = null;
    private String message = "";
    private TinyRedPackManager(){

    }

    public static TinyRedPackManager getInstance(){
        if(instance == null){
            instance = new TinyRedPackManager();
        }
        return instance;
    }

    public void show(Context context,View targetView){
        // An open popup is closed before being shown again, so its grid and listener are set up
        // afresh.
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }

            // A popup is built only when none exists. The dismiss listener below sets popupWindow
            // to null, so a closed popup is rebuilt with a fresh adapter and a new anchor
            // position.
            if(popupWindow == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.view_tiny_red_pack_content, null);
                contentView.findViewById(R.id.other_red_pack).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                }
            });
                RecyclerView recyclerView = contentView.findViewById(R.id.tiny_pack_gird_item);
                // Five columns, so packets fill rows of five from the top down.
                GridLayoutManager manager = new GridLayoutManager(context, 5);
                manager.setOrientation(GridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                adapter = new RedPackAdapter(context);
                recyclerView.setAdapter(adapter);
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                anchorX = location[0];
                anchorY = location[1];
                anchorHeight = targetView.getHeight();
                // A focusable popup, full width and as tall as its content.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow = null;
                        contentView = null;
                        clearListener();
                        adapter = null;
                    }
                });
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
            }
            popupWindow.setAnimationStyle(R.style.pop_animation);

            // The popup's top edge sits at the anchor's bottom minus one feed line height, so it
            // overlaps the anchor by that line. Example: anchorY 300, height 120 and a 2 px line
            // give y 418.
            popupWindow.showAtLocation(targetView,
                    Gravity.NO_GRAVITY,
                    anchorX,
                    anchorY + anchorHeight - context.getResources().getDimensionPixelSize(R.dimen.feed_item_line_height)
            );

            popupWindow.update();
        // Each tick redraws the grid so the shown times update; finishing also restarts the timer
        // for the next packet still waiting.
        setListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFinish() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                startCountTimer();
            }
        });

        // Restarted on every show, so counting resumes from the list's current times.
        startCountTimer();

        // dismiss on touches outside the content view
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                final int width = contentView == null?0:contentView.getWidth();

                final int height = contentView == null?0:contentView.getHeight();

                // contentView is null after dismissal; width and height are then 0, so any down
                // touch counts as outside.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                    dismiss();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }


                // Touches inside the content go on to the popup as usual.
                return false;
            }

        });

    }


    /**
     * Any exception from dismissing is swallowed.
     */
    public void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {}
    }

    /**
     * Broadcasts the smallest need_time over all packets, zero and negatives included, as an int.
     * Example: waits of 30, 0 and 10 send 0, and an empty list also sends 0.
     */
    private void broadcastNextCount() {
        long total = 0;
        if(redPackList.size()>0){
            total = redPackList.get(0).getNeed_time();
            for(int i =0;i<redPackList.size()-1;i++){
                    if(total> redPackList.get(i+1).getNeed_time()){
                        total = redPackList.get(i+1).getNeed_time();
                    }
            }
        }
        Intent intent = new Intent();
        intent.setAction("action_refresh_red_count_state");
        intent.putExtra("count_time", ((int) total ));
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * The popup closes before the request goes out; the result text is only logged and flagged
     * through resultReceived.
     */
    private void openRedPack(int position,Context context) {
        Logger.debug("TinyRedPackManager","position>>"+position+"mContext "+context);
        dismiss();
        RewardRequests.requestSmallExtract(position,new RewardRequests.ExtractCallback() {
            @Override
            public void onExtractResult(String result) {
                Logger.debug("TinyRedPackManager","result>>"+result);

                resultReceived = true;
            }
        });
    }

    /**
     * A null anchorView keeps the one saved by an earlier call for placing the popup.
     */
    public void requestRedPacks(Context context, View anchorView){
        if(anchorView != null){
            this.anchorView = anchorView;
        }
        RetrofitHttpManager.post("http://api.example/tasks/small_list")
                .execute(new SimpleCallBack() {

                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Log.d("TinyRedPackManager","requestData onError ");
                        // Only this request shows the user a failure; refreshRedPacks just logs
                        // it.
                        ToastUtils.showToast(context,"数据加载失败，请重试！",Toast.LENGTH_LONG);
                    }

                    public void handleResponse(String result) {
                        Log.d("TinyRedPackManager", "requestData OnSucceed " + result);
                        redData = new Gson().fromJson(result, RedData.class);
                        // A reply that is empty, has no data or has a code other than 1 leaves the
                        // current list, popup and timer as they were.
                        if(redData == null || redData.getData() == null || redData.getCode() !=1){
                            return;
                        }
                        LinkedList<TinyRedPack> packs = new LinkedList<>();
                        for (int i = 0; i < redData.getData().getRed_envelope_list().size(); i++) {
                            TinyRedPack pack = redData.getData().getRed_envelope_list().get(i);
                            // Null entries are skipped, so later loops can call methods on every
                            // element.
                            if (pack != null) {
                                packs.add(pack);
                            }
                        }
                        // Swapped in whole; the timer's next tick counts down these new objects.
                        redPackList = packs;
                        broadcastNextCount();
                        // This shows the popup first. The second start then cancels the timer
                        // show just began and starts a fresh one.
                        TinyRedPackManager.getInstance().show(context, TinyRedPackManager.this.anchorView);
                        startCountTimer();

                    }
                });
    }

    /**
     * Handles the reply the same way as requestRedPacks, over GET, but neither shows the popup nor
     * restarts the timer.
     */
    public void refreshRedPacks(){
        RetrofitHttpManager.get("http://api.example/tasks/small_list")
                .execute(new SimpleCallBack() {

                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug("TinyRedPackManager","requestData onError ");
                    }

                    public void handleResponse(String result) {
                        Logger.debug("TinyRedPackManager","requestData OnSucceed "+result);
                        redData = new Gson().fromJson(result, RedData.class);
                        if(redData == null || redData.getData() == null ||redData.getCode()!=1){
                            return;
                        }
                        LinkedList<TinyRedPack> packs = new LinkedList<>();
                        for (int i = 0; i < redData.getData().getRed_envelope_list().size(); i++) {
                            TinyRedPack pack = redData.getData().getRed_envelope_list().get(i);
                            if (pack != null) {
                                packs.add(pack);
                            }
                        }
                        redPackList = packs;
                        broadcastNextCount();
                    }
                });
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setListener(CountDownListener listener){
        this.listener = listener;
    }

    public void clearListener(){
        this.listener = null;
    }


    /**
     * Picks the packet with the smallest positive need_time, in seconds, and counts that many
     * seconds in one-second steps. Example: waits of 0, 45 and 12 give a 12-second timer, with
     * totalTime taken from the 12-second packet. The old timer is cancelled first, so when no
     * packet has a positive wait, counting simply stops.
     */
    public void startCountTimer(){
        long minNeedTime = Long.MAX_VALUE;
        for(int i = 0;i<redPackList.size();i++){
            long needTime = redPackList.get(i).getNeed_time();
            // Packets at zero or below are already ready and do not drive the timer.
            if(needTime < minNeedTime && needTime > 0){
                totalTime = redPackList.get(i).getTotal_time();
                minNeedTime = needTime;
            }
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        if(minNeedTime>0 && minNeedTime !=Long.MAX_VALUE){
            Logger.debug("TinyRedPackManager","startCountTimer leftTime "+minNeedTime);
            countDownTimer = new CountDownTimer(minNeedTime*1000, 1000) {
                private boolean started;

                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick comes at the start, before a second has passed, so it counts
                    // nothing down; onFinish takes the last second.
                    if (!started) {
                        started = true;
                        return;
                    }
                    for(int i = 0;i< redPackList.size();i++) {
                        // The list lock is held for each single decrement, not for the whole loop.
                        synchronized (redPackList) {
                            redPackList.get(i).countDownTime();
                        }
                    }
                    lastTickMillis = millisUntilFinished;
                    if(listener!=null){
                        listener.onTick(millisUntilFinished);
                    }
                    if(secondListener != null){
                        secondListener.onTick(millisUntilFinished);
                    }
                    Logger.debug("TinyRedPackManager","CountDownTimer countdown");
                }
                @Override
                public void onFinish() {
                    // Counts the last second down, then the listener's onFinish may restart the
                    // timer for the next waiting packet.
                    for(int i = 0;i< redPackList.size();i++){
                        synchronized (redPackList) {
                            redPackList.get(i).countDownTime();
                        }
                    }
                    if(listener!=null){
                        listener.onFinish();
                    }
                    if(secondListener != null){
                        secondListener.onFinish();
                    }
                }
            }.start();
        }
    }


    /**
     * Reads the static packet list directly, so a redraw after a tick or a fetch shows current
     * times.
     */
    class RedPackAdapter extends RecyclerView.Adapter {

        private Context context;

        public RedPackAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            bindHolder((RedPackViewHolder) holder, position);

        }

        @Override
        public int getItemCount() {
            return redPackList.size();
        }

        public RedPackViewHolder createHolder(final ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.tiny_red_pack_item_content, parent, false);
            return new RedPackViewHolder(view);
        }

        public void bindHolder(final RedPackViewHolder holder, final int position) {
            // Marked not recyclable, so this holder is not reused for another position.
            holder.setIsRecyclable(false);
            TinyRedPack item = redPackList.get(position);
            holder.packView.setTime(redPackList.get(position).getNeed_time(), redPackList.get(position).getTotal_time());
            // A packet still waiting shows the closed image; zero or less shows the opened one.
            holder.packView.setRedPackImg(item.getNeed_time() > 0 ? R.drawable.unopen: R.drawable.small_red_open);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,String> params = new HashMap<>();
                    // position is captured at bind time; every tick rebinds, so it stays the list
                    // index that openRedPack sends.
                    params.put("position",String.valueOf(position));

                    TrackerReporter.reportEvent("b_click_small_red", params);

                    // Taps that ClickThrottle reports as duplicates are still tracked but open
                    // nothing; exceptions from opening are swallowed.
                    if(!ClickThrottle.checkDuplicate()){
                        try {
                            openRedPack(position,context);
                        } catch (Exception e){}
                    }
                }
            });

        }

    }

    /**
     * Looks up the packet view once for each item view.
     */
    class RedPackViewHolder extends RecyclerView.ViewHolder {

        TinyRedPackItemView packView;

        public RedPackViewHolder(View itemView) {
            super(itemView);
            packView = itemView.findViewById(R.id.tiny_red_pack_item);
        }
    }
}
