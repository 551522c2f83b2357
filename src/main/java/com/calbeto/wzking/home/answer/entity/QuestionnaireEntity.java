package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One questionnaire question of a pass task (cg_task_list[].answer_list[] of tasks/task_list, its
 * options in answer_list). TaskQuestionActivity makes a copy of each with an empty answer_list,
 * the adapter adds the chosen option texts to the copy, and the copies are sent to
 * behaviors/answer_summit through their getters.
 */
public class QuestionnaireEntity implements Serializable {

    private String id;
    private int is_many;//0=单选
    private String question;
    private List<String> answer_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_many() {
        return is_many;
    }

    public void setIs_many(int is_many) {
        this.is_many = is_many;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getAnswer_list() {
        return answer_list;
    }

    public void setAnswer_list(List<String> answer_list) {
        this.answer_list = answer_list;
    }
}
