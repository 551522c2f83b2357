// Stand-in for the ad SDK's event reporter (the SDK is not served): it logs and keeps the events.
package com.lannevel.adx.sdk.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportHandler {

    private static final List<String> EVENT_NAMES = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Map<String, String>> EVENT_PROPERTIES =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void onCoreEvent(String eventName, Map properties) {
        Map<String, String> copy = new HashMap<>();
        if (properties != null) {
            for (Object o : properties.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                copy.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        synchronized (EVENT_NAMES) {
            EVENT_NAMES.add(eventName);
            EVENT_PROPERTIES.add(copy);
        }
        Log.d("ReportHandler", "onCoreEvent " + eventName + " " + copy);
    }

    /** Names of the events reported so far, oldest first. */
    public static List<String> getEventNames() {
        synchronized (EVENT_NAMES) {
            return new ArrayList<>(EVENT_NAMES);
        }
    }

    /** Properties of the events reported so far, in the order of getEventNames(). */
    public static List<Map<String, String>> getEventProperties() {
        synchronized (EVENT_NAMES) {
            return new ArrayList<>(EVENT_PROPERTIES);
        }
    }
}
