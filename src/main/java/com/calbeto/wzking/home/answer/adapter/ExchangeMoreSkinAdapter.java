/*
 * Lays out skin tiles in one of two modes picked by showType, fixing each tile's width so three
 * (type 1) or two (any other value) fit across the screen. Index 0 is a leading entry: it ignores
 * clicks and never shows the choice or notice icons. In type 1 a click asks ExchangeActivity to
 * fetch the skin dialog from the server, with the index counted after that leading entry. In other
 * types a click opens an explanation dialog with the bean's instructions, and updateData swaps
 * list and mode together and recomputes the width before redrawing.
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

import app.dialog.ClickThrottle;
import app.dialog.DensityUtil;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;
import app.dialog.ScreenUtil;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.ExchangeActivity;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

public class ExchangeMoreSkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<ExchangeEntry.DataBean.SkinLiBean> skinList;
    private int showType;
    /**
     * Pixel width applied to every tile's layout params at bind time, recomputed whenever showType
     * changes.
     */
    private int itemWidth;

    public ExchangeMoreSkinAdapter(Context context, List<ExchangeEntry.DataBean.SkinLiBean> skinList, int showType) {
        this.context = context;
        this.skinList = skinList;
        this.showType = showType;
        // Type 1 splits the screen width minus 34 dp among three tiles, and other types split it
        // minus 74 dp between two. With a 1080 px screen and 3 px per dp, type 1 gives (1080 -
        // 102) / 3 = 326 px and type 2 gives (1080 - 222) / 2 = 429 px.
        if(showType == 1){
            itemWidth = (ScreenUtil.getScreenWidth(context) - DensityUtil.dpToPx(context,34f)) / 3;
        }else{
            itemWidth = (ScreenUtil.getScreenWidth(context) - DensityUtil.dpToPx(context,74f)) / 2;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_exchange_no_full, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ExchangeEntry.DataBean.SkinLiBean bean = skinList.get(position);
        if(bean == null){
            return ;
        }
        ((ViewHolder)holder).itemView.getLayoutParams().width = itemWidth;
        ((ViewHolder)holder).nameText.setText(bean.getName());
        // A bean without an icon shows the add placeholder instead of a skin image.
        if(TextUtils.isEmpty(bean.getIcon())){
            ((ViewHolder)holder).skinImage.setImageResource(R.drawable.more_skin_add);
            ((ViewHolder)holder).likeIcon.setVisibility(View.GONE);
        }else{
            ImageLoader.load(((ViewHolder)holder).skinImage,bean.getIcon(),R.drawable.def_bg);
            ((ViewHolder)holder).likeIcon.setVisibility(View.VISIBLE);
        }
        ((ViewHolder)holder).itemView.setOnClickListener(view -> {
            // The leading tile is inert; the click throttle is not even consulted for it.
            if(position == 0){
                return;
            }
            if(ClickThrottle.checkDuplicate(view.getId())){
                return;
            }
            // In type 1 the context must be an ExchangeActivity because it is cast to one.
            // Position - 1 turns the adapter index into one that skips the leading tile, so the
            // second tile sends 0.
            if(showType == 1){
                ((ExchangeActivity)context).getMoreSkinDialogFromServer(context,bean.isIs_add(),(position - 1),bean.getToast());
            }else{
                DialogHelper.showCountingExplainDialog(context,"点券兑换说明",bean.getInstro());
            }
        });
        // The choice mark needs all three: a non-leading tile, an icon and type 1.
        if(position > 0 && !TextUtils.isEmpty(bean.getIcon()) && showType == 1){
            ((ViewHolder)holder).choiceIcon.setVisibility(View.VISIBLE);
        }else{
            ((ViewHolder)holder).choiceIcon.setVisibility(View.GONE);
        }
        // The notice mark depends only on the mode and position, shown on every non-leading tile
        // in type 2.
        if(position > 0 && showType == 2){
            ((ViewHolder)holder).noticeIcon.setVisibility(View.VISIBLE);
        }else{
            ((ViewHolder)holder).noticeIcon.setVisibility(View.GONE);
        }
        // Runs last, so the favour flag alone decides the like icon, replacing the visibility set
        // by the icon check above.
        if(bean.isIs_favor()){
            ((ViewHolder)holder).likeIcon.setVisibility(View.VISIBLE);
        }else{
            ((ViewHolder)holder).likeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return skinList == null ? 0 : skinList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText; //名称文本
        private View background; //背景
        private ImageView skinImage; //皮肤图标
        private ImageView choiceIcon; //选择图标
        private ImageView noticeIcon; //提示图标
        private ImageView likeIcon;

        public ViewHolder(View contentView) {
            super(contentView);
            nameText = contentView.findViewById(R.id.item_exchange_no_full_skin_name);
            background = contentView.findViewById(R.id.item_exchange_no_full_skin_lay_bg);
            skinImage = contentView.findViewById(R.id.item_exchange_no_full_skin_img);
            choiceIcon = contentView.findViewById(R.id.item_exchange_no_full_skin_choice_iv);
            noticeIcon = contentView.findViewById(R.id.item_exchange_no_full_skin_notice);
            likeIcon = contentView.findViewById(R.id.img_item_like_skin);
        }
    }

    /**
     * List and mode are set together here because the tile width depends on the mode.
     */
    public void updateData(List<ExchangeEntry.DataBean.SkinLiBean> skinList,int showType){
        this.skinList = skinList;
        this.showType = showType;
        if(showType == 1){
            itemWidth = (ScreenUtil.getScreenWidth(context) - DensityUtil.dpToPx(context,34f)) / 3;
        }else{
            itemWidth = (ScreenUtil.getScreenWidth(context) - DensityUtil.dpToPx(context,74f)) / 2;
        }
        notifyDataSetChanged();
    }
}
