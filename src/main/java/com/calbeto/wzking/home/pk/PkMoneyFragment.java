/*
 * Shows the PK money page: it inflates the layout, makes the dialog image open a PK dialog, and
 * loads data when the view is created and again each time the page becomes visible. Each load
 * posts a request for PK info whose response is only written to the log. It then builds a new
 * scroll helper that rotates six fixed tip lines on the scrolling text view. The scroll helper is
 * the one piece of shared state. Every load stops the previous helper before replacing it, and
 * both view teardown and fragment teardown stop the current one.
 */
package com.calbeto.wzking.home.pk;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.dialog.DialogHelper;
import app.dialog.ScrollTextHelper;
import com.gyf.immersionbar.ImmersionBar;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.calbeto.wzking.R;
import com.calbeto.wzking.customview.AutoVerticalScrollTextView;
import com.lannevel.box.fragment.BaseFragment;

import java.util.ArrayList;

public class PkMoneyFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private AutoVerticalScrollTextView scrollText;
    private ScrollTextHelper scrollHelper;
    private ImageView dialogImage;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_pk, container,false);

        // initViews must run before loadPkData so that scrollText is found before a
        // ScrollTextHelper is built on it.
        initViews();
        loadPkData();

        return rootView;
    }

    private void initViews() {

        scrollText = rootView.findViewById(R.id.auto_scroll_text);
        dialogImage = rootView.findViewById(R.id.img_dialog);
        dialogImage.setOnClickListener(this);
    }


    private void loadPkData() {

        // Nothing on screen depends on this request. onSuccess casts the result to String and logs
        // it, and onError logs the exception message.
        RetrofitHttpManager.post("http://api.game.example/pk/info")
                .execute(new SimpleCallBack() {

                    @Override
                    public void onSuccess(Object str) {

                        showInfo((String) str);
                    }


                    @Override
                    public void onError(ApiException e) {

                        Log.d("PkMoneyFragment", e.getMessage());
                    }

                    public void showInfo(String str){

                        Log.d("PkMoneyFragment", str);

                    }
                });

        ArrayList<CharSequence> msgList = new ArrayList<>();
        msgList.add("每道题10S时间，越快猜对分值越高");
        msgList.add("最后一道题2倍分值，不要过早放弃比赛");
        msgList.add("胜利者可以直接拿到本局pk全部奖励");
        msgList.add("倒计时的时间点*10就是你每道题目的分值");
        msgList.add("失败者也可以获得部分奖励");
        msgList.add("观看视频可以获得大额翻倍奖励");

        // A load runs from onCreateView and again on every visible hint, so the old helper is
        // stopped before the field is overwritten and the reference to it is lost.
        if (scrollHelper != null) {
            scrollHelper.stop();
        }
        scrollHelper = new ScrollTextHelper(scrollText, msgList);
        scrollHelper.setInterval(3000L).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isPageHidden comes from BaseFragment. The reload happens only when the page is both
        // visible to the user and not marked hidden.
        if(isVisibleToUser && !isPageHidden){
            loadPkData();
        }
    }

    @Override
    public void setStatusBar() {
        // The status bar gets the page colour with dark icons. fitsSystemWindows keeps the content
        // from being laid out under the bar.
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_FFD98F)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own rotation in onCreateView.
        if (scrollHelper != null) {
            scrollHelper.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This stops the helper again on final destruction. The null check covers a fragment that
        // is destroyed before any load created a helper.
        if (scrollHelper != null)
        {
            scrollHelper.stop();
        }
    }


    @Override
    public void onClick(View view) {
        // The id check means only the dialog image opens the PK dialog, even though the whole
        // fragment acts as the click listener.
        if(view.getId() == R.id.img_dialog){
            DialogHelper.showPkDialog(getActivity());
        }
    }

    @Override
    public String getPageName() {
        return "p_pk_money";
    }
}
