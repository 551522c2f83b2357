/*
 * Binds a list of scratch card elements to cells, one per element, with the name in a text view
 * and the icon loaded by ImageLoader with a default background. The list is kept by reference, so
 * changes to it show only after the caller notifies the adapter.
 */
package com.calbeto.wzking.home.joy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.joy.entry.LotteryScratchEntry;

import java.util.List;

/**
 * The elements under the scratch card's top layer: icon and name of each.
 */
public class LotteryScratchAdapter extends RecyclerView.Adapter<LotteryScratchAdapter.ViewHolder> {
    private Context context;
    private List<LotteryScratchEntry.DataBean.MasterElementBean> elements;

    public LotteryScratchAdapter(Context context, List<LotteryScratchEntry.DataBean.MasterElementBean> elements) {
        this.context = context;
        this.elements = elements;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scratch_element, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reached only with a non-null list, because getItemCount returns 0 for null and then no
        // cell is bound.
        LotteryScratchEntry.DataBean.MasterElementBean element = elements.get(position);
        // A null entry clears both views, so a recycled cell does not keep the previous element's
        // name or icon.
        if (element == null) {
            holder.nameText.setText("");
            holder.iconImage.setImageDrawable(null);
            return;
        }
        holder.nameText.setText(element.getName());
        ImageLoader.load(holder.iconImage, element.getIcon(), R.drawable.def_bg);
    }

    @Override
    public int getItemCount() {
        return elements == null ? 0 : elements.size();
    }

    /**
     * Static, so it holds no reference to the adapter; the views are looked up once per holder,
     * not on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;

        ViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.img_element_icon);
            nameText = view.findViewById(R.id.tv_element_name);
        }
    }
}
