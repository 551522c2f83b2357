/*
 * Shows blind-pool prize items as cards with an icon, a probability and a name, in one of two
 * modes. In multi-select mode each card shows a choice icon. A tap toggles the item's selectStatus
 * and adds or removes its id in the hosting RareBoxActivity's selectedList, up to three ids. In
 * the other mode a card shows a like icon when its item is selected, and a tap opens a dialog with
 * the item's label and hint. updateItems can change the mode and the list together.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogHelper;
import app.dialog.ImageLoader;
import app.dialog.ToastUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.RareBoxActivity;
import com.calbeto.wzking.home.answer.entity.RareBoxEntity;

import java.util.ArrayList;

/**
 * 珍稀盲盒adapter
 */

public class RareBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so selection changes are written into the caller's item objects.
     */
    private ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> items = new ArrayList<>();

    private Context context;

    /**
     * Read both when binding and when handling taps, so both follow the current mode.
     */
    private boolean multiSelect = false;

    public RareBoxAdapter(Context context, ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> items, boolean multiSelect) {
        this.context = context;
        this.items = items;
        this.multiSelect = multiSelect;
    }

    /**
     * A null list keeps the current items, but the mode still changes and every row is rebound.
     */
    public void updateItems(ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> items, boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Like updateItems, but the mode stays as it is.
     */
    public void setItems(ArrayList<RareBoxEntity.RareBoxData.BlindPoolItem> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }



    /**
     * layout 布局加载
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rare_box, null);
        return new RareBoxHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (items == null || items.size() == 0) {
            return;
        }

        final RareBoxHolder holder = (RareBoxHolder) viewHolder;

        final RareBoxEntity.RareBoxData.BlindPoolItem item = items.get(position);

        if (!TextUtils.isEmpty(item.getIcon())) {
            ImageLoader.load(holder.imageView, item.getIcon(), R.drawable.def_bg);
        } else {
            // No icon: the placeholder replaces a picture left from the holder's previous item.
            ImageLoader.load(holder.imageView, null, R.drawable.def_bg);
        }

        // The probability is shown with "%概率" appended, so "5" becomes "5%概率". An empty value
        // hides the view.
        if (!TextUtils.isEmpty(item.getProbability())) {
            holder.probabilityText.setVisibility(View.VISIBLE);
            holder.probabilityText.setText(item.getProbability() + "%概率");
        } else {
            holder.probabilityText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getName())) {
            holder.nameText.setText(item.getName());
        }

        // In multi-select mode the like icon is hidden, and the choice icon shows its selected or
        // default image from selectStatus.
        if (multiSelect) {
            holder.likeIcon.setVisibility(View.GONE);
            holder.choiceIcon.setVisibility(View.VISIBLE);

            if (item.getSelectStatus() == 1) {
                holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_selected);
            } else {
                holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_default);
            }
        } else {
            holder.choiceIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);

            // In single mode the like icon is shown only for items whose selectStatus is 1.
            if (item.getSelectStatus() == 1) {
                holder.likeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.likeIcon.setVisibility(View.GONE);
            }
        }

        // The lambda captures this item and holder, so a tap acts on what this bind displayed.
        holder.itemView.setOnClickListener(view -> onItemClick(item, holder, view));
    }


    /**
     * 点击item监听事件
     */
    private void onItemClick(RareBoxEntity.RareBoxData.BlindPoolItem item, RareBoxHolder holder, View view) {


        // The context must be a RareBoxActivity; its selectedList holds the ids of the chosen
        // items.
        if (multiSelect) {
            // Deselecting works at any count. Selecting is refused once selectedList already holds
            // 3 ids: with three chosen, a tap on a fourth shows a toast and changes nothing.
            if (item.getSelectStatus() == 1) {
                item.setSelectStatus(0);

                holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_default);
                ((RareBoxActivity) context).selectedList.remove(item.getId());
            } else {
                if (((RareBoxActivity) context).selectedList.size() == 3) {
                    ToastUtils.showToast(context, "只可以选择3个奖品");
                    return;
                }

                item.setSelectStatus(1);
                holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_selected);
                ((RareBoxActivity) context).selectedList.add(item.getId());
            }
        } else {
            // In single mode the dialog opens only when the item has a hint, with the label as its
            // title.
            if (!TextUtils.isEmpty(item.getHint())) {
                DialogHelper.showDialog(context, item.getLabel(), item.getHint());
            }
        }
    }

    /**
     * 项的条数
     */
    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * ViewHolder用缓存
     */
    public final class RareBoxHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView choiceIcon;
        private ImageView likeIcon;
        private TextView probabilityText;
        private TextView nameText;

        /**
         * Caches the card's icon, probability, choice, name and like views.
         */
        public RareBoxHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_rare_box_img);
            probabilityText = view.findViewById(R.id.item_rare_box_probability_tv);
            choiceIcon = view.findViewById(R.id.item_rare_box_choice_iv);
            nameText = view.findViewById(R.id.item_rare_box_name);
            likeIcon = view.findViewById(R.id.item_rare_box_choice_like_skin);
        }
    }
}
