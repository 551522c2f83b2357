/*
 * Lists blind box pool items as selectable skin tiles with an icon and a name, and lets the user
 * pick at most one tile by tapping. The click handler keeps the selection in two places. Each
 * item's flag (1 picked, 0 not) drives the check image. The public selectedIds list holds the ids
 * picked by taps, for callers to read. heartMode only changes the wording of the toast shown when
 * a second pick is refused.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DensityUtil;
import app.dialog.ImageLoader;
import app.dialog.ToastUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.BlindBoxEntity;

import java.util.ArrayList;

/**收藏皮肤列表适配器*/
public class FavoriteSkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> skins = new ArrayList<>();
    /**
     * Changed only by taps. Because a new id is added only while the list is empty, it holds at
     * most one id when it starts empty.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    private Context context;
    private boolean heartMode;

    public FavoriteSkinAdapter(Context context, ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> skins, boolean heartMode){
        super();
        this.context = context;
        this.skins = skins;
        this.heartMode = heartMode;
    }

    public void setSkins(ArrayList<BlindBoxEntity.BlindPoolInfo.BlindPoolItem> skins){
        this.skins = skins;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite_skin, null);
        return new FavoriteSkinHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null or empty list binds nothing.
        if(skins==null || skins.size()==0) return;
        FavoriteSkinHolder favoriteSkinHolder = (FavoriteSkinHolder) holder;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) favoriteSkinHolder.layout.getLayoutParams();
        // The first three positions get an 8 dp top margin and all others 14 dp. The margin is set
        // on every bind because a holder can move between positions.
        if(position<3){
            layoutParams.topMargin = DensityUtil.dpToPx(context, 8);
        }else{
            layoutParams.topMargin = DensityUtil.dpToPx(context, 14);
        }

        BlindBoxEntity.BlindPoolInfo.BlindPoolItem skin = skins.get(position);

        // An empty icon or name is skipped, so a recycled tile keeps whatever image or text it had
        // before.
        if(!TextUtils.isEmpty(skin.getIcon())){
            ImageLoader.load(favoriteSkinHolder.icon, skin.getIcon(), R.drawable.def_bg);
        }

        if(!TextUtils.isEmpty(skin.getName())){
            favoriteSkinHolder.nameText.setText(skin.getName());
        }

        if(skin.getFlag()==1){
            favoriteSkinHolder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_selected);
        }else{
            favoriteSkinHolder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_default);
        }

        favoriteSkinHolder.itemView.setOnClickListener(v -> {
            // Tapping a picked item clears its flag and removes its id. Tapping another item while
            // an id is held shows a toast and changes nothing: with A picked, B is refused until A
            // is tapped again. The flag lives on the item object itself, so later binds show the
            // same state.
            if(skin.getFlag()==1){
                skin.setFlag(0);
                favoriteSkinHolder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_default);
                selectedIds.remove(skin.getItemId());
            }else{
                if(selectedIds.size()>=1){
                    if(heartMode){
                        ToastUtils.showToast(context, "只可以选择1个心仪皮肤");
                    }else{
                        ToastUtils.showToast(context, "只可以选择1个皮肤");
                    }
                    return;
                }
                skin.setFlag(1);
                favoriteSkinHolder.choiceIcon.setImageResource(R.drawable.blind_item_choice_btn_selected);
                selectedIds.add(skin.getItemId());
            }
        });
    }

    @Override
    public int getItemCount() {
        if(skins==null) return 0;
        return skins.size();
    }

    public final class FavoriteSkinHolder extends RecyclerView.ViewHolder{

        private RelativeLayout layout;
        private ImageView icon;
        private ImageView choiceIcon;
        private TextView nameText;

        public FavoriteSkinHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.item_favorite_skin_lay);
            icon = view.findViewById(R.id.item_favorite_skin_img);
            choiceIcon = view.findViewById(R.id.item_favorite_skin_choice_iv);
            nameText = view.findViewById(R.id.item_favorite_skin_name);
        }
    }
}
