/*
 * Shows pool cards, each with a rounded icon, a name and a message line. It is display-only: it
 * has no click handling, and its list is fixed after construction. A null list gives zero rows.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;
import app.dialog.Logger;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.BoxInfoEntry;

import java.util.ArrayList;
import java.util.List;

public class BoxCardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, which may be null.
     */
    private List<BoxInfoEntry.PoolListBean> pools = new ArrayList<>();
    private Context context;

    public BoxCardsListAdapter(Context context,List<BoxInfoEntry.PoolListBean> pools){
        this.context = context;
        this.pools = pools;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Logger.debug("BoxProgressListAdapter","BoxProgressListAdapter onCreateViewHolder ");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_box_card_item, viewGroup, false);
        return new BoxCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Logger.debug("BoxProgressListAdapter","BoxProgressListAdapter onBindViewHolder ");
        // Guards against a null list. getItemCount already returns 0 in that case, so this is a
        // second check.
        if(null == pools){
            return;
        }
        bindCard(viewHolder,pools.get(i), i);
    }

    private void bindCard(RecyclerView.ViewHolder holder,  BoxInfoEntry.PoolListBean bean,int p){
        BoxCardHolder cardHolder = (BoxCardHolder)holder;
        // Every bind reloads the icon into the image view, replacing what a recycled holder showed
        // before.
        ImageLoader.loadRounded(cardHolder.cardImage, bean.getIcon(), 20, 0);
        cardHolder.titleText.setText(bean.getName());
        cardHolder.numText.setText(bean.getMsg());
    }

    @Override
    public int getItemCount() {
        return pools == null ? 0 : pools.size();
    }

    /**
     * Holds the card's image, title and message views, looked up once per inflated row.
     */
    public final class BoxCardHolder extends RecyclerView.ViewHolder{
        public ImageView cardImage;



        private final TextView titleText;
        private final TextView numText;

        public BoxCardHolder(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.card_img);

            titleText = itemView.findViewById(R.id.card_title);
            numText = itemView.findViewById(R.id.card_num);
        }
    }
}
