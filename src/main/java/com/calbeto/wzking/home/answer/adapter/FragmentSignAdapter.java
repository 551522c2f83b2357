/*
 * Binds sign entries into rows showing a label, a title and an image, and status 2 switches both
 * texts to a second colour pair. getItemViewType returns the position, so each row has its own
 * view type. Position 4 inflates the _left layout, position 6 the _right layout, and every other
 * position the default one. Because types never repeat, a holder is reused only at the same
 * position.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.FragmentPhoneEntry;

import java.util.List;

public class FragmentSignAdapter extends RecyclerView.Adapter<FragmentSignAdapter.ViewHolder> {

    private List<FragmentPhoneEntry.DataBean.SignListBean> signList;
    private Context context;

    public FragmentSignAdapter(Context context, List<FragmentPhoneEntry.DataBean.SignListBean> signList) {
        this.context = context;
        this.signList = signList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_sign_item, parent, false);
        // viewType equals the position here, because getItemViewType returns the position
        // unchanged.
        if (viewType == 4) {
            itemView = LayoutInflater.from(context).inflate(R.layout.fragment_sign_item_left, parent, false);
        } else if (viewType == 6) {
            itemView = LayoutInflater.from(context).inflate(R.layout.fragment_sign_item_right, parent, false);
        }
        return new FragmentSignAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FragmentPhoneEntry.DataBean.SignListBean signItem = signList.get(position);
        if (null != signItem) {
            // The label goes into the view with id tv_title, and the title into the view with id
            // tv_time.
            holder.labelText.setText(signItem.getLabel());
            holder.titleText.setText(signItem.getTitle());
            // Status 2 gets one colour pair and every other status gets the other. Both texts are
            // coloured on every bind.
            if (signItem.getStatus() == 2) {
                holder.labelText.setTextColor(Color.parseColor("#A9511A"));
                holder.titleText.setTextColor(Color.parseColor("#FFF6D6"));
            } else {
                holder.labelText.setTextColor(Color.parseColor("#C8B0FC"));
                holder.titleText.setTextColor(Color.parseColor("#CBA7FF"));
            }
            // The entry's image is loaded with fragment_sign_normal passed as the placeholder.
            ImageLoader.load(holder.iconView, signItem.getImage(), R.drawable.fragment_sign_normal);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (signList == null) {
            return 0;
        }
        return signList.size();
    }

    public void setSignList(List<FragmentPhoneEntry.DataBean.SignListBean> signList) {
        this.signList = signList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView labelText;
        private TextView titleText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            labelText = itemView.findViewById(R.id.tv_title);
            titleText = itemView.findViewById(R.id.tv_time);
        }
    }
}
