/*
 * Checks the crystal box screen and its entry on the answer tab against served replies. item finds
 * a grid row by its shown name. The first test goes from the entry to the grid, limits the choice
 * to three prizes and checks that the update posts {type, ids}. The ready test builds the screen
 * through RareBoxActivity.startActivity and draws, and the search test blanks one probability. The
 * last test edits the next question so the answer tab swaps its blind box entry for the rare one.
 * Every request body checked here carries type "crystal", unlike the wish box's calls.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rare (crystal) box, reached from the rare-box entry of AnswerFragmentTest when the
 * question's blind_info is a crystal box: up to three prizes go to blind/blind_update as
 * {ids, type:"crystal"}, and a ready box draws ({type:"crystal"}) to its prize.
 */
public class RareBoxActivityTest extends AnswerPageTestBase {

    /**
     * Only laid-out rows are searched, so callers await the row count first. An unknown name fails
     * at once.
     */
    private static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_rare_box_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void entryOpensThePrizeListWhichTakesAtMostThreePrizes() throws Exception {
        // answer_ab_rare is the reply set whose question shows the rare box entry.
        serve("answer_ab_rare");
        HomeActivity home = startHome();
        View entry = home.findViewById(R.id.fragment_rare_box_rl);
        assertTrue(entry.isShown());
        entry.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RareBoxActivity.class.getName(), started.getComponent().getClassName());

        RareBoxActivity box = Robolectric.buildActivity(RareBoxActivity.class, started).setup().get();
        RecyclerView grid = box.findViewById(R.id.rare_box_recycler_view);
        await(() -> grid.getChildCount() == 4, 10000);
        // The grid's data request already names the crystal type.
        assertEquals("crystal", new JSONObject(lastBody("blind/blind_info")).getString("type"));
        TextView insert = box.findViewById(R.id.tv_insert);
        assertEquals("添加领取奖品", insert.getText().toString());

        // 限定皮肤 starts out chosen, so the first two presses bring the choice to three and 限定称号 is
        // refused with the limit toast.
        for (String name : new String[] {"限定头像框", "限定表情", "限定称号"}) {
            item(grid, name).performClick(); // 限定皮肤 is chosen by the server
        }
        assertEquals("只可以选择3个奖品", ShadowToast.getTextOfLatestToast());

        insert.performClick();
        await(() -> "明天来领奖品".equals(insert.getText().toString()), 10000);
        JSONObject sent = new JSONObject(lastBody("blind/blind_update"));
        assertEquals("crystal", sent.getString("type"));
        // The body is an object with the type and an ids array, r1 to r3, while the wish box sends
        // a bare array.
        assertEquals("[\"r1\",\"r2\",\"r3\"]", sent.getJSONArray("ids").toString());
        assertEquals("添加奖品成功，明天记得来领取哦～", ShadowToast.getTextOfLatestToast());
    }

    /** A prize with no probability, found by the search in a reused row, shows no probability. */
    @Test
    public void searchedPrizeShowsNoOtherPrizesProbability() throws Exception {
        // Blanking the probability of 15 in the crystal box data leaves 限定头像框 with none. Searching
        // 头像框 keeps that row alone, and its probability view must be GONE.
        edit(serveData(), "blind/blind_info.crystal.json", "\"probability\": \"15\"", "\"probability\": \"\"");
        RareBoxActivity box = Robolectric.buildActivity(RareBoxActivity.class).setup().get();
        RecyclerView grid = box.findViewById(R.id.rare_box_recycler_view);
        await(() -> grid.getChildCount() == 2, 10000);
        ((TextView) box.findViewById(R.id.rare_box_input_et)).setText("头像框");
        await(() -> grid.getChildCount() == 1, 10000);
        assertEquals(View.GONE, item(grid, "限定头像框").findViewById(R.id.item_rare_box_probability_tv).getVisibility());
    }

    @Test
    public void readyBoxDrawsToItsPrize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Status 1 opens the screen ready to draw, so the button reads 领取奖品 at once. The click
        // then waits until blind_info has been requested.
        RareBoxActivity.startActivity(host, 1, 0);
        RareBoxActivity box = Robolectric.buildActivity(RareBoxActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView insert = box.findViewById(R.id.tv_insert);
        assertEquals("领取奖品", insert.getText().toString());
        await(() -> count("blind/blind_info") > 0, 10000);

        insert.performClick();
        await(() -> latestDialog() != null && texts(latestDialog()).contains("恭喜获得稀有奖品"), 10000);
        assertTrue(texts(latestDialog()).contains("限定头像框"));
        assertEquals("crystal", new JSONObject(lastBody("blind/blind_draw")).getString("type"));
    }

    @Test
    public void aRebuiltAnswerTabGoesOnAndARareQuestionHidesTheBlindBox() throws Exception {
        // serveData returns the folder of the answer_ab replies, so the question reply can be
        // edited after the tab is up.
        File data = serveData("answer_ab");
        // The tab's view is rebuilt before any answer, and the blind box entry must still come
        // back.
        View root = rebuildView(tab(startHome(), AnswerFragmentTest.class));
        await(() -> root.findViewById(R.id.fragment_blind_box_rl).isShown(), 10000);

        // Flipping crystal from 0 to 1 in the question reply makes the next loaded question a
        // crystal one.
        edit(data, "game/get_question.json", "\"crystal\": 0", "\"crystal\": 1");
        // Answering 稻香 and confirming its result dialog loads that next question, which must show
        // the rare box entry and hide the blind box entry.
        answer(root, "稻香").findViewById(R.id.dialog_confirm).performClick();
        await(() -> root.findViewById(R.id.fragment_rare_box_rl).isShown(), 10000);
        assertFalse(root.findViewById(R.id.fragment_blind_box_rl).isShown());
    }
}
