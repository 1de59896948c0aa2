/*
 * Shows the background sounds as a list and reports taps and download requests to a
 * ClickListenner. Each row shows the sound's title and image, whether it is already on the device,
 * and its download state from jindu: -1 shows a download button, 100 means finished, and any other
 * value is shown as a percent. The selected row, held in position and moved with selectChange,
 * gets a cd icon and a theme background chosen from the theme stored in CustomSharedPreferences.
 * Download progress is pushed with dataChange, which rebinds only the changed row with a payload,
 * so the partial bind refreshes the download controls and leaves the rest of the row untouched.
 */
package com.norsadex.sleep.free.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.BgmModel;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FontPlay;

import java.util.List;

public class SleepBgmSelectAdapter extends RecyclerView.Adapter<SleepBgmSelectAdapter.ViewHolder> {

    Context context;
    List<BgmModel> list;
    int position;
    /**
     * Sent with every download tap and, when true, makes the row switch at once to "0%".
     */
    boolean pemission=false;
    Typeface typeface;
    /**
     * Read once in the constructor, so a theme change only shows in a new adapter.
     */
    int themeSelect;

    public interface ClickListenner{
        void onClickListenner(BgmModel bgmModel, int position);
        void onDownClickListenner(BgmModel bgmModel, int position, boolean permission);
    }

    ClickListenner clickListenner;

    public void setPemission(boolean pemission) {
        this.pemission = pemission;
    }

    public void setClickListenner(ClickListenner clickListenner) {
        this.clickListenner = clickListenner;
    }

    public SleepBgmSelectAdapter(Context context, List<BgmModel> list, int position) {
        this.context = context;
        this.list = list;
        this.position = position;
        this.themeSelect= CustomSharedPreferences.newInstance(context).getThemeColor();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sleep_bgm_adapter_item, null);
        typeface = new FontPlay(context, context.getString(R.string.font_bold)).getTypeface();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            final BgmModel bgmModel = list.get(position);
            if(bgmModel.getJindu()==-1){
                holder.imgDown.setVisibility(View.VISIBLE);
                holder.tvDown.setVisibility(View.GONE);
            }else{
                if(bgmModel.getJindu()==100){
                    holder.imgDown.setVisibility(View.GONE);
                    holder.tvDown.setVisibility(View.GONE);
                    holder.rela.setBackgroundDrawable(null);
                }else{
                    holder.tvDown.setVisibility(View.VISIBLE);
                    holder.tvDown.setText(bgmModel.getJindu()+"%");
                    holder.imgDown.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A full bind must reset every view, since holders are recycled between rows.
        final BgmModel bgmModel = list.get(position);
        holder.tvDown.setTypeface(typeface);
        holder.tvMusic.setTypeface(typeface);
        // A sound already on the device clears the not-downloaded background and hides both
        // download views. Otherwise the background is set and jindu picks the views, but 100 here
        // hides them without clearing that background.
        if(bgmModel.isExit()){
            holder.rela.setBackgroundDrawable(null);
            holder.imgDown.setVisibility(View.GONE);
            holder.tvDown.setVisibility(View.GONE);
        }else{
            holder.rela.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_exti_no));
            if(bgmModel.getJindu()==-1){
                holder.imgDown.setVisibility(View.VISIBLE);
                holder.tvDown.setVisibility(View.GONE);
            }else{
                if(bgmModel.getJindu()==100){
                    holder.imgDown.setVisibility(View.GONE);
                    holder.tvDown.setVisibility(View.GONE);
                }else{
                    holder.tvDown.setVisibility(View.VISIBLE);
                    holder.tvDown.setText(bgmModel.getJindu()+"%");
                    holder.imgDown.setVisibility(View.GONE);
                }
            }
        }
        if (this.position == position) {
            holder.imgCd.setVisibility(View.VISIBLE);
            // Themes 1 to 4 each have their own selected background; any other value falls back to
            // theme 1's.
            switch (themeSelect){
                case 1:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select));
                    break;
                case 2:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_two));
                    break;
                case 3:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_three));
                    break;
                case 4:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_four));
                    break;
                default:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select));
                    break;
            }

        } else {
            holder.imgCd.setVisibility(View.GONE);
            // The unselected backgrounds follow the same choice of theme as the selected ones.
            switch (themeSelect){
                case 1:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_no));
                    break;
                case 2:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_no_two));
                    break;
                case 3:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_no_three));
                    break;
                case 4:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_no_four));
                    break;
                default:
                    holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sleep_bgm_select_no));
                    break;
            }

        }
        holder.tvMusic.setText(bgmModel.getTitle());
        // imgUrl is used as the name of a mipmap resource in this package and resolved to its id
        // by name.
        String imgUrl = bgmModel.getImgUrl();
        int imgId = context.getResources().getIdentifier(imgUrl, "mipmap", context.getPackageName());
        holder.imgMusic.setImageDrawable(context.getResources().getDrawable(imgId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners pass the position this holder was bound with and do nothing when
                // no ClickListenner is set.
                if(clickListenner!=null){
                    clickListenner.onClickListenner(bgmModel,position);
                }
            }
        });
        holder.imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListenner!=null){
                    clickListenner.onDownClickListenner(bgmModel,position,pemission);
                    // With permission the row shows "0%" right away, before any dataChange call
                    // arrives.
                    if(pemission){
                        holder.imgDown.setVisibility(View.GONE);
                        holder.tvDown.setVisibility(View.VISIBLE);
                        holder.tvDown.setText("0%");
                    }
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMusic, imgCd,imgDown;
        TextView tvMusic,tvDown;
        RelativeLayout rela;

        public ViewHolder(View itemView) {
            super(itemView);
            rela= itemView.findViewById(R.id.rela);
            imgCd = itemView.findViewById(R.id.img_cd);
            imgMusic = itemView.findViewById(R.id.img_music);
            tvMusic = itemView.findViewById(R.id.tv_music);
            imgDown= itemView.findViewById(R.id.img_down);
            tvDown= itemView.findViewById(R.id.tv_down);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Rebinds every row so the cd icon and the selected background move to the new index.
     */
    public void selectChange(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    /**
     * Stores the progress in the model, so later full binds show it too. At 100 the sound is also
     * marked as on the device. The payload makes only the partial bind run for this row.
     */
    public void dataChange(int position,int jindu){
        list.get(position).setJindu(jindu);
        if(jindu==100)
            list.get(position).setExit(true);
        notifyItemChanged(position,"ccc");
    }

}
