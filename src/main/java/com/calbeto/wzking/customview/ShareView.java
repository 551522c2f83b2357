/*
 * Binds the floating invite card to the data of an invite broadcast and routes taps on it. bind
 * stores the invite URL, fills the icon and texts when the extra is an InviteData, and either
 * starts or hides a guide bubble that pulses by scaling. A tap runs the callback first, then hides
 * the bubble, and then shows either the login dialog or the invite page with the stored URL.
 * hideGuide and detaching stop the pulse.
 */
package com.calbeto.wzking.customview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.AccountManager;
import app.dialog.DensityUtil;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.box.x5Webview.X5WebViewShareActivity;

import java.io.Serializable;

/**
 * Floating invite entry on the home screen. bind shows the invite task carried by an
 * "update_share_stu" broadcast; a tap tells the callback, hides the guide bubble and opens the
 * invite page, or the login dialog for logged-out and tourist users.
 */
public class ShareView extends FrameLayout {

    public interface OnClickCallBack {
        void onClick();
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView buttonView;
    private final TextView guideView;
    /**
     * Built on the first bind that asks for the guide and reused afterwards, so repeated binds
     * restart one animator instead of stacking new ones.
     */
    private ObjectAnimator guideAnimator;
    private OnClickCallBack onClickCallBack;
    /**
     * Set by bind and read when the card is tapped.
     */
    private String inviteUrl;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_share, this, true);
        iconView = findViewById(R.id.view_share_icon);
        titleView = findViewById(R.id.view_share_title);
        subTitleView = findViewById(R.id.view_share_sub_title);
        buttonView = findViewById(R.id.view_share_button);
        guideView = findViewById(R.id.view_share_guide);
        buttonView.setBackground(roundRect(R.color.view_share_button_bg));
        guideView.setBackground(roundRect(R.color.view_share_guide_bg));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallBack != null) {
                    onClickCallBack.onClick();
                }
                hideGuide();
                // Tourists are treated like logged-out users here: both get the login dialog and
                // the invite page is not opened, although the callback and the hiding of the
                // bubble have already run.
                if (!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isTourist()) {
                    DialogHelper.showWxLoginDialog(getContext());
                    return;
                }
                X5WebViewShareActivity.startWebViewActivity(getContext(), inviteUrl, null);
            }
        });
    }

    private GradientDrawable roundRect(int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dpToPx(getContext(), 12));
        drawable.setColor(getResources().getColor(colorRes));
        return drawable;
    }

    /**
     * Reads invite_url and invite_data from the broadcast; texts missing from invite_data keep the
     * layout's defaults. showGuide puts up the pulsing guide bubble.
     */
    public void bind(Intent intent, boolean showGuide) {
        inviteUrl = intent.getStringExtra("invite_url");
        // Any other type, or a missing extra, leaves the icon and texts as they were, whether from
        // the layout or an earlier bind.
        Serializable extra = intent.getSerializableExtra("invite_data");
        if (extra instanceof QuestionEntity.InviteData) {
            QuestionEntity.InviteData data = (QuestionEntity.InviteData) extra;
            // An empty icon keeps the current image instead of clearing it.
            if (!TextUtils.isEmpty(data.getIcon())) {
                ImageLoader.load(iconView, data.getIcon());
            }
            setTextIfAny(titleView, data.getFirst_title());
            setTextIfAny(subTitleView, data.getSecond_title());
            setTextIfAny(buttonView, data.getButton());
            setTextIfAny(guideView, data.getNotice());
        }
        if (showGuide) {
            guideView.setVisibility(VISIBLE);
            if (guideAnimator == null) {
                // Grows the bubble to 110 % and back over 800 ms, repeating until cancelled.
                guideAnimator = ObjectAnimator.ofPropertyValuesHolder(guideView,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f));
                guideAnimator.setDuration(800);
                guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            guideAnimator.start();
        } else {
            hideGuide();
        }
    }

    private void setTextIfAny(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    public void hideGuide() {
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        // Cancelling leaves the bubble at whatever scale the pulse had reached, so it is reset to
        // full size before being hidden.
        guideView.setScaleX(1f);
        guideView.setScaleY(1f);
        guideView.setVisibility(GONE);
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless pulse once the view leaves the window; the bubble's visibility and
        // scale are left as they are.
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }
}
