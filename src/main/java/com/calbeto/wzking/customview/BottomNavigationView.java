package com.calbeto.wzking.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.AccountManager;
import app.dialog.ImageLoader;
import app.dialog.TabIndexManager;

import com.calbeto.wzking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of the home screen. Its items come from the same tab list the pager is built
 * from (TabIndexManager.getTabItems(), or the four default tabs when that list is empty), so an
 * item's position is its page index. Taps go to the OnItemClickListener; the highlight moves only
 * through selectTab, so it follows the pager.
 */
public class BottomNavigationView extends LinearLayout {

    /**
     * The default tabs in the order TabIndexHelper.getFragmentClassName assigns them.
     */
    private static final String[][] DEFAULT_TABS = {
            {"key_answer_page", "答题", "tab_answer_selected", "tab_answer_unselected"},
            {"key_h5_page", "娱乐", "tab_joy_selected", "tab_joy_unselected"},
            {"key_task_page", "任务", "tab_task_selected", "tab_task_unselected"},
            {"key_my_page", "我的", "tab_me_selected", "tab_me_unselected"}
    };

    public interface OnItemClickListener {
        void onClick(int index, Item tabItem);
    }

    /**
     * One tab; index is its position in the bar and in the pager.
     */
    public static class Item {
        public int index;
        public String key;
        public String name;
        public String selectedIcon;
        public String unselectedIcon;
        View itemView;
        ImageView iconView;
        TextView nameView;
        View redDot;
    }

    private final List<Item> items = new ArrayList<>();
    private int selectedPosition = 0;
    private OnItemClickListener onItemClickListener;

    /**
     * TinyRedPackManager's "action_refresh_red_count_state" carries the seconds until the next
     * small red pack opens; the counts are read again now and from the server once it is due.
     */
    private final BroadcastReceiver redCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
            removeCallbacks(refreshUserInfoTask);
            int seconds = intent.getIntExtra("count_time", 0);
            if (seconds > 0) {
                postDelayed(refreshUserInfoTask, seconds * 1000L);
            }
        }
    };

    private final Runnable refreshUserInfoTask = new Runnable() {
        @Override
        public void run() {
            AccountManager.getInstance().refreshUserInfo();
        }
    };

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        buildItems();
    }

    private void buildItems() {
        List<TabIndexManager.TabItem> tabs = TabIndexManager.getTabItems();
        if (tabs != null && tabs.size() > 0) {
            for (TabIndexManager.TabItem tab : new ArrayList<>(tabs)) {
                addItem(tab.key, tab.name, tab.selectedIcon, tab.unselectedIcon);
            }
        } else {
            for (String[] tab : DEFAULT_TABS) {
                addItem(tab[0], tab[1], tab[2], tab[3]);
            }
        }
        selectTab(0);
        refresh();
    }

    private void addItem(String key, String name, String selectedIcon, String unselectedIcon) {
        final Item item = new Item();
        item.index = items.size();
        item.key = key;
        item.name = name;
        item.selectedIcon = selectedIcon;
        item.unselectedIcon = unselectedIcon;
        item.itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_navigation_item, this, false);
        item.iconView = item.itemView.findViewById(R.id.view_nav_icon);
        item.nameView = item.itemView.findViewById(R.id.view_nav_name);
        item.redDot = item.itemView.findViewById(R.id.view_nav_red_dot);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.view_red_dot));
        item.redDot.setBackground(dot);
        item.nameView.setText(name);
        item.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(item.index, item);
                }
            }
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        addView(item.itemView, params);
        items.add(item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Position of the tab with this key. An unknown key gives the selected position, so the
     * caller's pager and this bar stay where they are.
     */
    public int getPosition(String key) {
        for (Item item : items) {
            if (TextUtils.equals(item.key, key)) {
                return item.index;
            }
        }
        return selectedPosition;
    }

    /**
     * Highlights the tab at position; out-of-range positions are ignored. Listeners are not called.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedPosition = position;
        for (Item item : items) {
            boolean selected = item.index == position;
            item.itemView.setSelected(selected);
            item.nameView.setTextColor(getResources().getColor(selected ? R.color.bottom_view_item_on : R.color.view_nav_text_off));
            showIcon(item.iconView, selected ? item.selectedIcon : item.unselectedIcon);
        }
    }

    /**
     * Shows the red dots from AccountManager's waiting counts: the task tabs for tasks and small
     * red packs, the my tab for its own count.
     */
    public void refresh() {
        AccountManager account = AccountManager.getInstance();
        for (Item item : items) {
            int count = 0;
            if ("key_task_page".equals(item.key) || "key_task_page_new".equals(item.key)) {
                count = account.taskWaitCount + account.smallWaitCount;
            } else if ("key_my_page".equals(item.key)) {
                count = account.myPageWaitCount;
            }
            item.redDot.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    /**
     * The configured icon is a drawable name, or an image URL.
     */
    private void showIcon(ImageView iconView, String icon) {
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageDrawable(null);
        } else if (icon.startsWith("http")) {
            ImageLoader.load(iconView, icon);
        } else {
            int resId = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
            if (resId != 0) {
                iconView.setImageResource(resId);
            } else {
                iconView.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(redCountReceiver, new IntentFilter("action_refresh_red_count_state"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(redCountReceiver);
        removeCallbacks(refreshUserInfoTask);
    }
}
