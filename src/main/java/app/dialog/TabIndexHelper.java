/*
 * Maps a bottom-tab slot to the fully qualified class name of the fragment for that slot, reading
 * feature flags from AppConfig at each call. One method chooses by fixed position. The other
 * chooses by the key of the TabItem at that position in a configured list, and falls back to an
 * answer page when the list is null or empty or the key is unknown.
 */
package app.dialog;

import android.os.Bundle;

import com.calbeto.wzking.home.answer.AnswerFragment;
import com.calbeto.wzking.home.answer.AnswerFragmentTest;
import com.calbeto.wzking.home.answer.AnswerReviewFragment;
import com.calbeto.wzking.home.joy.CardMainFragment;
import com.calbeto.wzking.home.me.PersonFragment2;
import com.calbeto.wzking.home.pk.PkMoneyFragment;
import com.calbeto.wzking.home.task.TaskFragment;
import com.calbeto.wzking.home.task.TaskFragmentSingle;
import com.calbeto.wzking.home.virus.VirusFragment;

import java.util.List;

public class TabIndexHelper {

    private static final String TAG = "TabIndexHelperTag";

    /**
     * 根据position获取组件名称
     */
    public static String getFragmentClassName(int position, Bundle bundle) {
        // Positions outside 0 to 3 match no case and keep this default.
        String key = AnswerFragment.class.getName();
        switch (position) {
            case 0:
                key = AppConfig.abFlag == 1 ? AnswerFragmentTest.class.getName() : AnswerFragment.class.getName();
                break;
            case 1:
                // Only this case writes to bundle, so bundle may be null for other positions but
                // must not be null for position 1.
                bundle.putString("url", AppConfig.h5PageUrl);
                key = CardMainFragment.class.getName();
                break;
            case 2:
                // hideCgTaskFlag of 1 picks the single task page; any other value picks the full
                // one.
                if (AppConfig.hideCgTaskFlag == 1) {
                    key = TaskFragmentSingle.class.getName();
                } else {
                    key = TaskFragment.class.getName();
                }
                break;
            case 3:
                key = PersonFragment2.class.getName();
                break;
        }
        return key;
    }

    public static String getTabFragmentName(List<TabIndexManager.TabItem> config, int position, Bundle bundle) {
        //默认返回答题
        String key = AnswerReviewFragment.class.getName();
        // reviewingUi of 0 selects the normal answer page and any other value keeps the review
        // page. Unlike the key_answer_page case below, this default ignores abFlag.
        if (AppConfig.reviewingUi == 0) {
            key = AnswerFragment.class.getName();
        }
        if (config == null || config.size() == 0) {
            return key;
        }

        //根据配置
        Logger.debug(TAG, "position--" + position + "--getTabName " + config.get(position).name);

        // position must be a valid index into config, or get throws; a key not listed below keeps
        // the default chosen above. Example: with reviewingUi 0 and abFlag 1, the key
        // "key_answer_page" gives AnswerFragmentTest.
        switch (config.get(position).key) {
            case "key_answer_page":
                key = AnswerReviewFragment.class.getName();
                if (AppConfig.reviewingUi == 0) {
                    key = AppConfig.abFlag == 1 ? AnswerFragmentTest.class.getName() : AnswerFragment.class.getName();
                }
                break;
            case "key_virus_page":
                key = VirusFragment.class.getName();
                break;
            case "key_pk_page":
                key = PkMoneyFragment.class.getName();
                break;
            case "key_h5_page":
                key = CardMainFragment.class.getName();
                break;
            case "key_task_page":
                if (AppConfig.hideCgTaskFlag == 1) {
                    key = TaskFragmentSingle.class.getName();
                } else {
                    key = TaskFragment.class.getName();
                }
                break;
            // The new task key resolves exactly as key_task_page does.
            case "key_task_page_new":
                if (AppConfig.hideCgTaskFlag == 1) {
                    key = TaskFragmentSingle.class.getName();
                } else {
                    key = TaskFragment.class.getName();
                }
                break;
            case "key_my_page":
                key = PersonFragment2.class.getName();
                break;
        }

        return key;
    }
}
