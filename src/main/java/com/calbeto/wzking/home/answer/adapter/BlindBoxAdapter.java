/*
 * Shows blind-pool items with an icon, an optional probability label and a name, in one of two
 * modes. In selectable mode each row shows a choice icon and toggles the item's select status on
 * tap. The chosen item ids are kept in the host BlindBoxActivity's selectedList, capped at three.
 * Otherwise rows are not clickable and selected items show a like icon. The adapter holds the
 * caller's list itself and changes each item's status in place.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;
import app.dialog.ToastUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.BlindBoxActivity;
import com.calbeto.wzking.home.answer.entity.BlindBoxEntity;

import java.util.ArrayList;

public class BlindBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Replaced by the constructor's list, which may be null. getItemCount and onBindViewHolder
     * both treat null as empty.
     */
    private ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> items = new ArrayList<>();
    private boolean selectable = false;

    public BlindBoxAdapter(Context context,ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> items,boolean selectable){
        this.context = context;
        this.items = items;
        this.selectable = selectable;
    }

    /**
     * A null list keeps the current items, but the mode change and full rebind still happen.
     */
    public void updateItems(ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> items,boolean selectable){
        this.selectable = selectable;
        if(null != items){
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> items){
        if(null != items){
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the root's layout_ attributes in item_blind_box are not
        // applied as layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_blind_box,null);
        return new BlindBoxHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(null == items || items.size() == 0){
            return;
        }
        BlindBoxHolder holder = (BlindBoxHolder)viewHolder;
        BlindBoxEntity.BlindPoolInfo.BlindPoolItem item =  items.get(i);
        if(!TextUtils.isEmpty(item.getIcon())){
            ImageLoader.load(holder.image, item.getIcon(), R.drawable.def_bg);
        }else{
            // No icon: the placeholder replaces a picture left from the holder's previous item.
            ImageLoader.load(holder.image, null, R.drawable.def_bg);
        }

        if(!TextUtils.isEmpty(item.getProbability())){
            holder.probabilityText.setVisibility(View.VISIBLE);
            // Example: a probability of "25" displays as "25%概率".
            holder.probabilityText.setText(item.getProbability() + "%概率");
        }else{
            holder.probabilityText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(item.getName())){
            holder.nameText.setText(item.getName());
        }
        // The branches set choiceIcon, likeSkinIcon and the click listener both ways. This matters
        // because holders are recycled across modes.
        if (selectable) {
            holder.likeSkinIcon.setVisibility(View.GONE);
            holder.choiceIcon.setVisibility(View.VISIBLE);
            if (item.getSelectStatus() == 1) {
                holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_selected);
            } else {
                holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_default);
            }
            // The lambda captures this bind's item and holder, so a tap updates the row it was
            // bound to.
            holder.itemView.setOnClickListener(v -> toggleSelection(item, holder, v));
        } else {
            holder.choiceIcon.setVisibility(View.GONE);
            // Clearing the listener stops a holder reused from selectable mode from still
            // toggling.
            holder.itemView.setOnClickListener(null);
            if (item.getSelectStatus() == 1) {
                holder.likeSkinIcon.setVisibility(View.VISIBLE);
            } else {
                holder.likeSkinIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the item, the icon and the activity's list directly, with no rebind. The context
     * must be a BlindBoxActivity, or the cast throws on tap.
     */
    private void toggleSelection(BlindBoxEntity.BlindPoolInfo.BlindPoolItem item, BlindBoxHolder holder, View v) {
        if (item.getSelectStatus() == 1) {
            item.setSelectStatus(0);
            holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_default);
            ((BlindBoxActivity)context).selectedList.remove(item.getItemId());
        } else {
            // Example: with three ids already chosen, tapping an unselected item shows the toast
            // and changes nothing. Deselecting is always allowed.
            if (((BlindBoxActivity)context).selectedList.size() == 3) {
                ToastUtils.showToast(context,"只可以选择3个心愿");
                return;
            }
            item.setSelectStatus(1);
            holder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_selected);
            ((BlindBoxActivity)context).selectedList.add(item.getItemId());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the item views. The fields are private but reachable from the adapter, because this
     * is an inner class.
     */
    public final class BlindBoxHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView probabilityText;
        private ImageView choiceIcon;
        private TextView nameText;
        private ImageView likeSkinIcon;

        public BlindBoxHolder(View view){
            super(view);
            image = view.findViewById(R.id.item_blind_box_img);
            probabilityText = view.findViewById(R.id.item_blind_box_probability_tv);
            choiceIcon = view.findViewById(R.id.item_blind_box_choice_iv);
            nameText = view.findViewById(R.id.item_blind_box_name);
            likeSkinIcon = view.findViewById(R.id.item_blind_box_choice_like_skin);
        }
    }
}
