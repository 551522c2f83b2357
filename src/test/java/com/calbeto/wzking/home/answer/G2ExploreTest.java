package com.calbeto.wzking.home.answer;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import app.dialog.AccountManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class G2ExploreTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calbeto.wzking", HomeActivity.class.getName());
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        c.windowFocusChanged(true);
        idleFor(4000);
        HomeActivity a = c.get();
        System.out.println("[G2] requests " + requestedPaths());
        System.out.println("[G2] loggedIn " + AccountManager.getInstance().isLoggedIn());
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("[G2] frag " + f);
        View root = a.getWindow().getDecorView();
        System.out.println("[G2] texts " + shownTexts(root));
        RecyclerView rv = root.findViewById(R.id.recycler_question);
        System.out.println("[G2] rv children " + (rv == null ? -1 : rv.getChildCount()));
        System.out.println("[G2] dialog " + ShadowDialog.getLatestDialog());
        if (ShadowDialog.getLatestDialog() != null) System.out.println("[G2] dialog texts " + shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}
