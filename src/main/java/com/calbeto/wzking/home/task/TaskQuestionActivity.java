/*
 * Runs a questionnaire passed in the intent extra "answerList". It builds one empty answer entry
 * per question, lets QuestionListAdapter fill them, and on submit posts the answers as JSON to the
 * answer endpoint. After each answer change the submit button's background follows
 * adapter.allAnswered, and a tap with unanswered questions only shows a toast. A reply with code 1
 * refreshes the user info, posts a TaskRefreshMessageEvent so the task page reloads, and closes
 * this page; any other code shows the server's message if there is one.
 */
package com.calbeto.wzking.home.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import app.dialog.AccountManager;
import app.dialog.TrackerReporter;
import app.dialog.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import app.dialog.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.adapter.QuestionListAdapter;
import com.calbeto.wzking.home.answer.entity.QuestionnaireEntity;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.message.TaskRefreshMessageEvent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 答题页面
 */
public class TaskQuestionActivity extends AppBoxBaseActivity {

    private RecyclerView questionList;
    private TextView submitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        submitButton = findViewById(R.id.tv_submit);
        questionList = findViewById(R.id.recyclerview_task_question);
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must put the list under "answerList"; initData reads its size with no null
        // check.
        List<QuestionnaireEntity> questionBeans = (List<QuestionnaireEntity>) getIntent().getSerializableExtra("answerList");
        initData(questionBeans);

    }

    public void initData(List<QuestionnaireEntity> questionBeans) {

        // Makes one entry per question, in the same order, copying id, is_many and question text
        // with an empty answer list, kept separate from the question list it was copied from.
        final List<QuestionnaireEntity> userAnswers = new ArrayList<>();//保存用户选择的答案
        for (int i = 0; i < questionBeans.size(); i++) {
            QuestionnaireEntity questionnaireEntity = new QuestionnaireEntity();
            questionnaireEntity.setId(questionBeans.get(i).getId());
            questionnaireEntity.setIs_many(questionBeans.get(i).getIs_many());
            questionnaireEntity.setQuestion(questionBeans.get(i).getQuestion());
            questionnaireEntity.setAnswer_list(new ArrayList<>());
            userAnswers.add(questionnaireEntity);
        }


        // Uses a vertical list that refuses horizontal scrolling.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        questionList.setLayoutManager(linearLayoutManager);
        final QuestionListAdapter adapter = new QuestionListAdapter(this, questionBeans, userAnswers);
        questionList.setAdapter(adapter);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//提交
                // Completeness is checked again at tap time, because the listener is always
                // attached and the background only signals the state.
                if (adapter.allAnswered()) {
                    // Answers are serialized with fastjson, parsed back into a JSONArray and
                    // stored as a string, so answer_list is sent as a JSON string inside the body
                    // rather than a nested array.
                    String answerList = JSONArray.parseArray(JSON.toJSONString(adapter.getAnswers())).toString();
                    //提交答案
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("source", "task");
                        jsonObject.put("answer_list", answerList);

                    } catch (Exception e) {
                        // If put fails, the body is still sent with whatever fields were added.
                        e.printStackTrace();
                    }
                    // Sends the object as a raw body with a UTF-8 JSON content type.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                            jsonObject.toString());
                    String url = "http://api.quizapp.example/behaviors/answer_summit";
                    RetrofitHttpManager.post(url)
                            .requestBody(requestBody)
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    processSubmitResult(response);
                                }

                                @Override
                                public void onError(ApiException error) {
                                    // A failed request is only logged; the page stays open so the
                                    // user can tap submit again.
                                    Logger.debug("TaskQuestionActivity", error.getMessage());
                                }

                                public void processSubmitResult(String result) {
                                    try {
                                        // Reports the event before the reply is parsed, so it is
                                        // sent for every reply that reaches onSuccess, whatever
                                        // its code.
                                        TrackerReporter.reportEvent("u_task_question_submit", null);
                                        JSONObject resultJSONObject = new JSONObject(result);
                                        if (resultJSONObject.optInt("code") == 1) {
                                            AccountManager.getInstance().refreshUserInfo();
                                            // Tells the subscribed task page to reload before this
                                            // page finishes.
                                            EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                            ToastUtils.showToast(BaseApplication.getContext(), "提交成功", Toast.LENGTH_SHORT);
                                            finish();


                                        } else {
                                            String message = resultJSONObject.optString("message");
                                            if (!TextUtils.isEmpty(message)) {
                                                ToastUtils.showToast(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A reply that is not a JSON object is only logged; the
                                        // user sees nothing.
                                        Logger.debug("TaskQuestionActivity", "error:" + e.getMessage());
                                    }


                                }
                            });

                } else {
                    Toast.makeText(TaskQuestionActivity.this, "请完成问卷后再提交", Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter.setOnAnswerChangedListener(new QuestionListAdapter.OnAnswerChangedListener() {
            @Override
            public void onAnswerChanged(int position) {
                // Runs after each answer change and switches the button between its clickable and
                // not-clickable backgrounds.
                if (adapter.allAnswered()) {
                    submitButton.setBackgroundResource(R.drawable.continue_task_answer_click);
                } else {
                    submitButton.setBackgroundResource(R.drawable.continue_task_answer_no_click);
                }
            }
        });

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar
                .with(this).statusBarColor(R.color.setting_title_bg)
                .fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public String getPageName() {
        return "p_task_question";
    }
}
