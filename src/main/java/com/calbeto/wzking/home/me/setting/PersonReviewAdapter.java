/*
 * Adapts a list of strings to a RecyclerView, with one review_person_item row per string. It
 * forwards each row tap, with the tapped string, to the listener set by setItemClickListener.
 */
package com.calbeto.wzking.home.me.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;

import java.util.List;

public class PersonReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener listener;
    private Context context;
    private List<String> items;

    public PersonReviewAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the data exists.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means the row does not get layout params from the
        // RecyclerView parent.
        View view = LayoutInflater.from(context).inflate(R.layout.review_person_item, null);
        return new ItemHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem(holder, position);
    }

    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemHolder instances.
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.text.setText(this.items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is used without a null check, so setItemClickListener must be called
                // before any row is tapped. The item is looked up by the position captured at bind
                // time.
                listener.onItemClick(view, items.get(position));
            }
        });
    }

    public final class ItemHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public ItemHolder(View view) {
            super(view);
            text = view.findViewById(R.id.txt);
        }
    }


    public interface ItemClickListener {
        void onItemClick(View view, String item);
    }
}
