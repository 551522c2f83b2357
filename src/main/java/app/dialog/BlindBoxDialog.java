/*
 * A skin picker over a grid of three columns. The constructor only stores its arguments. onCreate
 * builds the views, hands the list to FavoriteSkinAdapter and seeds the adapter's selectedIds from
 * the items the server marks as chosen. The confirm button, guarded against double taps, runs
 * submit. submit posts selectedIds as a JSON array. On a reply with code 1 it posts
 * FragmentRefreshMessageEvent(1) and closes the dialog; every other outcome only shows a toast and
 * leaves the picker open for another try.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.adapter.FavoriteSkinAdapter;
import com.calbeto.wzking.home.answer.entity.BlindBoxEntity;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.message.FragmentRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks a skin from the blind-box pool: one at most, the one already chosen (select_status 1)
 * marked. Confirming sends the pick to blind/blind_update, as the wish list does, and refreshes
 * the fragment pages.
 */
public class BlindBoxDialog extends Dialog {

    private static final String TAG = "BlindBoxDialog";
    private static final String BLIND_UPDATE_URL = "https://api.game.example/blind/blind_update";

    private final Context context;
    /**
     * Never null: the constructor swaps a null list for an empty one, so the seeding loop and the
     * adapter can iterate it without a check.
     */
    private final ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> skins;
    /**
     * Picks the title, the toast for an empty selection and the mode passed to the adapter.
     */
    private final boolean heartMode;
    /**
     * Sent only as a parameter of the b_click_choose_skin event in submit; the request body does
     * not carry it.
     */
    private final int position;
    private final String hint;
    /**
     * Created in onCreate, so submit can only run once the dialog has been shown.
     */
    private FavoriteSkinAdapter adapter;

    public BlindBoxDialog(Context context, ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> skins, boolean heartMode,
                          int position, String hint) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.skins = skins == null ? new ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem>() : skins;
        this.heartMode = heartMode;
        this.position = position;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_skin);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.dialog_title)).setText(heartMode ? "选择心仪皮肤" : "选择皮肤");
        if (!TextUtils.isEmpty(hint)) {
            TextView message = findViewById(R.id.dialog_message);
            message.setText(hint);
            message.setVisibility(View.VISIBLE);
        }
        adapter = new FavoriteSkinAdapter(context, skins, heartMode);
        // Each item with select_status 1 gets flag 1 and its item id in selectedIds. Confirming
        // without touching anything therefore resubmits the current choice instead of hitting the
        // empty-selection toast.
        for (BlindBoxEntity.BlindPoolInfo.BlindPoolItem skin : skins) {
            if (skin.getSelectStatus() == 1) {
                skin.setFlag(1);
                adapter.selectedIds.add(skin.getItemId());
            }
        }
        RecyclerView recycler = findViewById(R.id.dialog_recycler);
        recycler.setLayoutManager(new GridLayoutManager(context, 3));
        recycler.setAdapter(adapter);
        findViewById(R.id.dialog_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            // A second tap on the same view id within 800 ms of an accepted one is dropped, so a
            // quick double tap sends one request.
            if (ClickThrottle.checkDuplicate(v.getId())) {
                return;
            }
            submit();
        });
    }

    private void submit() {
        // An empty selection never reaches the server.
        if (adapter.selectedIds.isEmpty()) {
            ToastUtils.showToast(BaseApplication.getContext(), heartMode ? "请选择心仪皮肤" : "请选择皮肤", Toast.LENGTH_SHORT);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("position", String.valueOf(position));
        TrackerReporter.reportEvent("b_click_choose_skin", params);
        // The body is just the list of selected item ids serialised by Gson. It has no wrapping
        // object and no position.
        String json = new Gson().toJson(adapter.selectedIds, ArrayList.class);
        RetrofitHttpManager.post(BLIND_UPDATE_URL).upJson(json).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(TAG, response);
                boolean success = false;
                String message = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success means code 1 exactly. A reply that is not JSON leaves success false
                    // and message empty, which falls through to the generic network-error toast.
                    success = jsonObject.optInt("code") == 1;
                    message = jsonObject.optString("message");
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                if (success) {
                    ToastUtils.showToast(BaseApplication.getContext(), "添加成功", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(new FragmentRefreshMessageEvent(1));
                    // The reply can arrive after the user has already closed the dialog, so it is
                    // dismissed only while it is still showing.
                    if (isShowing()) {
                        dismiss();
                    }
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(message) ? "网络错误，请稍后重试" : message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.showToast(BaseApplication.getContext(), "网络错误，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }
}
