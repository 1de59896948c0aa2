/*
 * Shows a list of music titles, each row with a radio button, and keeps a single selected index in
 * the public field position. The owner passes the first selection to the constructor and can move
 * it with setPosition; a tap on a row's radio updates the selection itself, then reports the
 * tapped index through the MusicSelectChange callback. Binding reads position to decide which
 * radio is checked, so every change to it must be followed by a rebind of the rows concerned.
 */
package com.norsadex.sleep.free.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.MusicModel;
import com.norsadex.sleep.free.tools.FontPlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmClockMusicSelectAdapter extends RecyclerView.Adapter<AlarmClockMusicSelectAdapter.ViewHolder> {

    int color;
    Context context;
    List<MusicModel> list;
    public int position;

    Typeface typeface;

    Map<Integer,Boolean> map;

    public interface MusicSelectChange{
        void onMusicSelectChange(int position);
    }

    MusicSelectChange musicSelectChange;

    public void setMusicSelectChange(MusicSelectChange musicSelectChange) {
        this.musicSelectChange = musicSelectChange;
    }

    /**
     * Rebinds every row so the old selection is unchecked and the new one is checked.
     */
    public void setPosition(int position){
        this.position=position;
        notifyDataSetChanged();

    }

    public AlarmClockMusicSelectAdapter(Context context,List<MusicModel> list,int position){
        this.context=context;
        this.list=list;
        this.position=position;
        map=new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.alarm_clock_music_select_adapter_item,parent,false);
        // The typeface is kept in a shared field and reloaded for each new holder; every bound row
        // uses the last one loaded.
        typeface=new FontPlay(context,context.getString(R.string.font_regular)).getTypeface();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MusicModel musicModel=list.get(position);
        holder.tvTitle.setTypeface(typeface);
        holder.tvTitle.setText(musicModel.getTitle());
        // The first time an index is bound, its radio is tagged with the index and the index is
        // entered in map as unselected; later binds of the same index skip this.
        if(!radioButtonExist(position)){
            holder.radio.setTag(position);
            map.put(position,false);
        }
        // The checked state comes only from the selected index, so a recycled holder never keeps
        // the check of the row it showed before.
        if(this.position==position)
            holder.radio.setChecked(true);
        else
            holder.radio.setChecked(false);
        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRadioButtonsStateChange(position);
                if(musicSelectChange!=null){
                    musicSelectChange.onMusicSelectChange(position);
                }
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        RadioButton radio;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle= itemView.findViewById(R.id.tv_title);
            radio= itemView.findViewById(R.id.radio);
        }
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    /*
    * 判断radiobutton是否存在数组中
    * */

    private boolean radioButtonExist(int position){
        boolean flag=false;
        for (Integer integer : map.keySet()) {
            if(integer==position){
                flag=true;
                break;
            }
        }
        return flag;
    }

    /*
    * 设置radiobutton状态
    * */
    private void setRadioButtonsStateChange(int position){
        for (Integer integer : map.keySet()) {
            if(integer==position){
                map.put(integer,true);
            }else{
                map.put(integer,false);
            }
        }
        notifyItemChanged(this.position);
        this.position=position;
    }



}
