/*
 * Sends the app's reward requests: a small withdrawal, two video or ad reward reports and a lucky
 * draw. Each method puts string values into a JSONObject and posts it as an application/json UTF-8
 * body. In onSuccess it casts the response to a String before parsing it again with JSONObject.
 * Results leave through the caller's callback, through EventBus events such as
 * FragmentRefreshMessageEvent, or through DialogHelper dialogs and toasts shown on the activity
 * from ActivityHolder. requestLuckyDraw passes server fields back, and LotteryDialog uses them to
 * spin and to pick its result dialog.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.calbeto.wzking.home.answer.entity.AnswerEntity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.message.BarrageMessageEvent;
import com.lannevel.box.message.FragmentRefreshMessageEvent;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Static helpers for reward endpoints. Each posts a JSON body and treats only "code" 1 as success.
 * requestSmallExtract ignores network errors; reportVideoReward only tells its callback.
 */
public class RewardRequests {

    /**
     * Set to the index of the most recent requestSmallExtract call.
     */
    private static int currentLevel = 0;
    /**
     * Log tag for every Logger.debug call in this class.
     */
    private static final String TAG = "RedRequestUtil";

    /**
     * 小提现
     */
    public static void requestSmallExtract(int index, final ExtractCallback callback) {
        // Stored before the request is sent, so it holds the index even when the request later
        // fails.
        currentLevel = index;
        JSONObject jsonObject = new JSONObject();
        try {
            // if_video is always "0", and index is sent as a string, so index 3 goes out as "3".
            jsonObject.put("if_video", "0");
            jsonObject.put("index", "" + index);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The body is the JSON text as built; a failed put above simply leaves that key out.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        RetrofitHttpManager.post("https://api.app.example/tasks/small_extract").requestBody(requestBody).execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(Object response) {
                handleResult((String) response);


            }

            public void handleResult(String result) {
                Logger.debug(TAG, "getAdDialogData>>>>result " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws when code is missing or not a number; the catch below swallows
                    // it, so neither the dialog nor the callback follows.
                    final int code = object.getInt("code");
                    if (code == 1) {
                        // On code 1, a missing data object also throws, before the user info
                        // refresh and the dialog.
                        JSONObject data = object.getJSONObject("data");


                        AccountManager.getInstance().refreshUserInfo();
                        Gson gson = new Gson();
                        final AnswerEntity answerEntity = gson.fromJson(data.toString(), AnswerEntity.class);

                        Activity activity = ActivityHolder.getInstance().getActivity();
                        // Shows the red-pack dialog on the activity from ActivityHolder, tagged
                        // with DialogHelper.redPackDialogTag.
                        DialogHelper.showRedPackRewardDialog(activity, answerEntity, DialogHelper.redPackDialogTag);
                        // The callback receives the raw response text, and only for code 1 once
                        // the dialog call has returned; any other code ends silently.
                        if (callback != null) callback.onExtractResult(result);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Receives the full response body, not the parsed data object.
     */
    public interface ExtractCallback {
        void onExtractResult(String result);
    }

    /**
     * A bare completion signal with no result, so callers cannot tell success from failure through
     * it.
     */
    public interface AdCallback {
        void onCallBack();
    }


    /**
     * Reports a finished video with ad_type and id, refreshes fragments on success and shows a
     * dialog or toast chosen by data.dialog_type.
     */
    public static void reportVideoReward(String adType, String answerId, final AdCallback callback) {
        Logger.debug(TAG, "addAdReward");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", adType);
            jsonObject.put("id", answerId);
        } catch (Exception e) {
            e.printStackTrace();

        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        RetrofitHttpManager.post("https://api.app.example/fragment/fragment_video").requestBody(requestBody).execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                if (callback != null) callback.onCallBack();
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 for a missing code, so such a response counts as a failure
                    // instead of throwing.
                    final int code = object.optInt("code");
                    if (code == 1) {
                        // The refresh event goes out before data is parsed, so it is posted even
                        // if parsing below throws.
                        EventBus.getDefault().post(new FragmentRefreshMessageEvent(1));
                        JSONObject obj = new JSONObject(result);
                        // A missing data object makes optJSONObject return null and toString
                        // throw; the catch absorbs it.
                        String data = obj.optJSONObject("data").toString();
                        Gson gson = new Gson();
                        AnswerEntity answerEntity = gson.fromJson(data, AnswerEntity.class);
                        if (answerEntity != null) {
                            // dialog_type 1 shows the success dialog when an activity is
                            // available; any other value shows the reward toast.
                            if (answerEntity.getDialog_type() == 1) {
                                Activity activity = ActivityHolder.getInstance().getActivity();
                                if (activity != null) {
                                    DialogHelper.showSuccessDialog(activity, answerEntity);
                                }
                            } else {
                                DialogHelper.showAnswerRewardToast(answerEntity);
                            }
                        }
                    }

                } catch (Exception e) {
                }
                // Runs after the try on every success path, parse failures included, so the
                // callback fires once per response, with onError covering network failure.
                if (callback != null) callback.onCallBack();
            }
        });
    }


    /**
     * Works like reportVideoReward but sends question_id instead of id, plus, when adTime is
     * positive, how long the ad ran and whether it was rewarded.
     */
    public static void reportAdReward(String adType, String answerId, final AdCallback callback, final long adTime, final boolean isRewarded) {

        Logger.debug(TAG, "addAdReward");
        PostRequest request = RetrofitHttpManager.post("https://api.app.example/fragment/fragment_video");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", adType);
            jsonObject.put("question_id", answerId);
            if (adTime > 0) {
                // adTime is compared with System.currentTimeMillis, so an ad started 15000 ms ago
                // sends "15000"; with adTime 0 or less, neither ad_time nor is_reward is sent.
                jsonObject.put("ad_time", String.valueOf(System.currentTimeMillis() - adTime));
                jsonObject.put("is_reward", isRewarded ? "1" : "0");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        request.requestBody(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString()))
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        if (callback != null) callback.onCallBack();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);

                    }

                    public void handleResponse(String result) {
                        try {
                            // A timed ad that gave no reward skips the response and only signals
                            // the callback; with no callback, the response is handled as usual.
                            if (adTime > 0) {
                                if (!isRewarded) {
                                    if (callback != null) {
                                        callback.onCallBack();
                                        return;
                                    }
                                }
                            }

                            Logger.debug(TAG, result);
                            JSONObject object = new JSONObject(result);
                            final int code = object.optInt("code");
                            if (code == 1) {
                                // A non-empty answerId posts refresh event 5; an empty or null one
                                // posts event 1.
                                if (!TextUtils.isEmpty(answerId)) {
                                    EventBus.getDefault().post(new FragmentRefreshMessageEvent(5));
                                } else {
                                    EventBus.getDefault().post(new FragmentRefreshMessageEvent(1));
                                }
                                JSONObject obj = new JSONObject(result);
                                // A null data object throws here and ends in the catch, which logs
                                // and signals the callback.
                                String data = obj.optJSONObject("data").toString();
                                if (!TextUtils.isEmpty(data)) {
                                    Gson gson = new Gson();
                                    AnswerEntity answerEntity = gson.fromJson(data, AnswerEntity.class);
                                    if (answerEntity != null) {
                                        if (answerEntity.getDialog_type() == 1) {
                                            Activity activity = ActivityHolder.getInstance().getActivity();
                                            if (activity != null) {
                                                DialogHelper.showSuccessDialog(activity, answerEntity);
                                            }
                                        } else if (answerEntity.getDialog_type() == 2) {
                                            TrackerReporter.reportEvent("b_get_universal_reward", null);
                                            String nickName = AccountManager.getInstance().getNickName();
                                            String avatar = AccountManager.getInstance().getAvatarImage();
                                            EventBus.getDefault().post(new BarrageMessageEvent(1, nickName, avatar, "*" + answerEntity.getAward()));
                                            ToastUtils.showToast(BaseApplication.getContext(), "获得万能碎片*" + answerEntity.getAward(), Toast.LENGTH_LONG);
                                        } else {
                                            DialogHelper.showAnswerRewardToast(answerEntity);
                                        }
                                    }

                                    // Apart from the early return above, the callback fires for a
                                    // code-1 response with data, on a network error and on any
                                    // exception below. A non-1 code calls it as well.
                                    if (callback != null) callback.onCallBack();
                                }
                            } else if (callback != null) {
                                callback.onCallBack();
                            }

                        } catch (Exception e) {
                            Logger.debug(TAG, e.getMessage());
                            if (callback != null) callback.onCallBack();
                        }
                    }
                });
    }


    /**
     * Carries the draw result out of requestLuckyDraw; LotteryDialog treats rotaryIndex as a
     * 1-based cell number.
     */
    public interface LuckyDrawCallback {
        void onDrawSuccess(int rotaryIndex, int nextLevel, String txType, String reward);

        void onDrawError(String errorMsg);

    }


    /**
     * Requests a draw for the given level, sent as a string, and turns the response into a call to
     * one of the callback's methods.
     */
    public static void requestLuckyDraw(int index, final LuckyDrawCallback callback) {
        Logger.debug(TAG, "getLuckyDrawData>>>>index  " + index);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", "" + index);
        } catch (Exception e) {
            e.printStackTrace();

        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        RetrofitHttpManager.post("https://api.app.example/reward/lucky_draw").requestBody(requestBody).execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                Logger.debug(TAG, "getLuckyDrawData>>>>onError e " + e);
                // The error text is "onError" followed by the exception's string form.
                if (callback != null) callback.onDrawError("onError" + e);
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String result) {
                Logger.debug(TAG, "getLuckyDrawData>>>>result>>>> " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt, and getJSONObject below, throw on a missing code or data, which
                    // leads to onDrawError with an empty message.
                    final int code = object.getInt("code");
                    if (code == 1) {
                        JSONObject data = object.getJSONObject("data");
                        // Missing fields fall back to 0 for the numbers and to an empty string for
                        // the text.
                        int rotaryIndex = data.optInt("rotary_index");
                        int nextLevel = data.optInt("next_level");
                        String txType = data.optString("tx_type");
                        String reward = data.optString("reward");

                        if (callback != null) callback.onDrawSuccess(rotaryIndex, nextLevel, txType, reward);
                    } else {
                        // A non-1 code passes on the server's message, or an empty string when
                        // there is none.
                        if (callback != null) callback.onDrawError(object.optString("message"));
                    }
                } catch (Exception e) {
                    // Any exception inside the try ends here, including one thrown from
                    // onDrawSuccess.
                    if (callback != null) callback.onDrawError("");
                }
            }
        });
    }


}
