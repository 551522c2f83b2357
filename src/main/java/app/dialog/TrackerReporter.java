/*
 * Sends analytics events to BoxTracker and TCAgent, adding device and account fields to each
 * parameter map. While the is_first_enter preference is true, which is the case when it is unset,
 * generic events are queued as JSON in preferences instead of being sent. Page entry and leave
 * events are dropped in that state.
 */
package app.dialog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.lannevel.box.BaseApplication;
import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackerReporter {

    /**
     * 上报事件，首次进入时先缓存到本地
     */
    public static void reportEvent(final String eventName, final Map<String, String> params) {
        // The append runs on its own thread and under the class lock, so two concurrent appends
        // cannot both read the same stored array and lose an entry. The stored value is a JSON
        // array of strings; each string is an object with event_name and params, and params is
        // itself a JSON string.
        if (SpUtils.getBoolean("file_user_data", "is_first_enter", true)) {
            PriorityThreadFactory.createThread("tracker_cache", new Runnable() {
                @Override
                public void run() {
                    synchronized (TrackerReporter.class) {
                        String json = SpUtils.getString("file_user_data", "key_tracker_cache", "");
                        List<String> data = new ArrayList<>();
                        if (!TextUtils.isEmpty(json)) {
                            JSONArray jsonArray = JSONArray.parseArray(json);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                data.add(jsonArray.get(i).toString());
                            }
                        }
                        Map<String, String> item = new HashMap<>();
                        item.put("event_name", eventName);
                        item.put("params", JSON.toJSONString(params));

                        data.add(JSON.toJSONString(item));

                        String saveString = JSON.toJSONString(data);
                        Logger.debug("saveString", saveString);

                        SpUtils.putString("file_user_data", "key_tracker_cache", saveString);
                    }
                }
            }).start();
            return;
        }


        try {
            final Map<String, String> newParams;
            // A null map is replaced so the common fields have a place to go; a non-null map is
            // the caller's own, and those fields are written into it.
            if (params == null) {
                newParams = new HashMap<>();
            } else {
                newParams = params;
            }
            fillCommonParams(newParams);


            // If this call throws, the TCAgent call is skipped and the catch swallows the
            // exception.
            BoxTracker.b(eventName, newParams);

            // Round-trips through a JSON string to get a fastjson JSONObject for TCAgent.onEvent,
            // sent with an empty label.
            JSONObject jsonArgParams = JSON.parseObject(JSON.toJSONString(newParams));
            TCAgent.onEvent(BaseApplication.getContext(), eventName, "", jsonArgParams);
            Logger.debug("ReportBoxTracker", "eventName=" + eventName);
        } catch (Exception e) {

        }
    }


    /**
     * 上报进入页面事件
     */
    public static void reportEntryPage(final String eventName, final Map<String, String> params) {
        // During first entry, page events are dropped rather than queued.
        if (SpUtils.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        fillCommonParams(params);
        BoxTracker.a(eventName, params);

        Logger.debug("ReportBoxTracker", "eventName=b_entry_page act_page=" + eventName);
    }

    /**
     * 上报离开页面事件
     */
    public static void reportLeavePage(final String eventName, final Map<String, String> params) {
        if (SpUtils.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        fillCommonParams(params);
        BoxTracker.a(params);
        Logger.debug("ReportBoxTracker", "eventName=b_leave_page act_page=" + eventName);
    }

    /**
     * Overwrites device_id, is_travel, user_id and gender in the given map. Reassigning a null
     * parameter creates a map that the caller never receives.
     */
    private static void fillCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("device_id", GlobalConfig.getInstance().getDeviceId());
        params.put("is_travel", AccountManager.getInstance().isTourist()+"");
        params.put("user_id", AccountManager.getInstance().getUserId());
        params.put("gender", AccountManager.getInstance().getGender());
    }
}
