/*
 * Turns app actions into named analytics events: each static method packs its arguments into a new
 * map of string properties and passes it, with a fixed event name, to ReportHandler.onCoreEvent.
 * Numbers are first turned into their decimal text, so every value in a map is a String. The
 * methods share no state and can be called in any order.
 */
package app.dialog;

import com.lannevel.adx.sdk.tracker.ReportHandler;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * duration is sent as plain digits with no unit attached, so 1500 becomes "1500".
     */
    public static void reportPageLeave(String pageId, long duration) {
        Map<String, String> properties = new HashMap<>();
        properties.put("page_id", pageId);
        properties.put("duration", String.valueOf(duration));
        ReportHandler.onCoreEvent("b_leave_page", properties);
    }

    public static void reportRegistrationComplete(String userId, int code) {
        Map<String, String> properties = new HashMap<>();
        properties.put("user_id", userId);
        properties.put("code", ""+code);
        ReportHandler.onCoreEvent("complete_registration", properties);
    }

    /**
     * The int success flag goes out under the "code" key and status under "message". A double
     * amount keeps Java's text form, so 10 is sent as "10.0".
     */
    public static void reportCashOut(double amount, int success, String status) {
        Map<String, String> properties = new HashMap<>();
        properties.put("amount", String.valueOf(amount));
        properties.put("code", String.valueOf(success));
        properties.put("message", status);
        ReportHandler.onCoreEvent("cash_out", properties);
    }

    /**
     * resourceId is stored as given here, so a null stays a null entry, unlike in the level result
     * methods below.
     */
    public static void reportGameLevel(int levelNumber, String levelId, String resourceId) {
        Map<String, String> properties = new HashMap<>();
        properties.put("level", String.valueOf(levelNumber));
        properties.put("level_id", levelId);
        properties.put("resource_id", resourceId);
        ReportHandler.onCoreEvent("game_level", properties);
    }

    public static void reportLevelSuccess(int levelNumber, String levelId, String resourceId, String answerTime) {
        Map<String, String> properties = new HashMap<>();
        properties.put("level", String.valueOf(levelNumber));
        properties.put("level_id", levelId);
        // String.valueOf turns a null resourceId or answerTime into the text "null" rather than a
        // null entry. The failed and relive methods below follow the same steps under their own
        // event names.
        properties.put("resource_id", String.valueOf(resourceId));
        properties.put("answer_time", String.valueOf(answerTime));
        ReportHandler.onCoreEvent("success_level", properties);
    }

    public static void reportLevelFailed(int levelNumber, String levelId, String resourceId, String answerTime) {
        Map<String, String> properties = new HashMap<>();
        properties.put("level", String.valueOf(levelNumber));
        properties.put("level_id", levelId);
        properties.put("resource_id", String.valueOf(resourceId));
        properties.put("answer_time", String.valueOf(answerTime));
        ReportHandler.onCoreEvent("failed_level", properties);
    }

    public static void reportRelive(int levelNumber, String levelId, String resourceId, String answerTime) {
        Map<String, String> properties = new HashMap<>();
        properties.put("level", String.valueOf(levelNumber));
        properties.put("level_id", levelId);
        properties.put("resource_id", String.valueOf(resourceId));
        properties.put("answer_time", String.valueOf(answerTime));
        ReportHandler.onCoreEvent("relive", properties);
    }

    public static void reportQuestionnaire(String optionList) {
        Map<String, String> properties = new HashMap<>();
        // A null optionList is likewise sent as the text "null".
        properties.put("answer_list", String.valueOf(optionList));
        ReportHandler.onCoreEvent("questionnaire", properties);
    }

    /**
     * Events with no details still pass a new empty map, never null.
     */
    public static void reportAppLaunch() {
        ReportHandler.onCoreEvent("app_launch", new HashMap<>());
    }

    public static void reportRegister() {
        ReportHandler.onCoreEvent("register", new HashMap<>());
    }

    public static void reportActivate() {
        ReportHandler.onCoreEvent("activate", new HashMap<>());
    }
}
