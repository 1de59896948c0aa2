/*
 * Binds a list of maps with "city" and "country" keys to rows that each show two texts and a radio
 * button, and lets the user pick one row at a time. The constructor sizes the per-row flag array
 * from the list. Binding reads those flags. The row click handler updates them and rebinds the
 * previously picked row so that its radio is cleared.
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
import com.norsadex.sleep.free.tools.FontPlay;

import java.util.List;
import java.util.Map;

/**
 * Single-choice list of city/country rows: checked holds each row's checked flag and
 * checkedPosition the checked row, or -1 when none is checked.
 */
public class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.ViewHold>{
    Context context;
    List<Map<String, String>> list;
    OnItemClicklListenner clickListenner;
    public void setClickListenner(OnItemClicklListenner clickListenner){
        this.clickListenner=clickListenner;
    }
    Typeface typeface;

    public AddAddressAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
        // checked is sized once, one entry per row, all unchecked.
        checked=new Boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            checked[i]=false;
        }
    }
    public interface OnItemClicklListenner{
        void onItemClickListenner(int position);
    }
    Boolean[] checked;
    public class ViewHold extends RecyclerView.ViewHolder{
        RadioButton rb;
        TextView tvCity, tvCountry;
        public ViewHold(View itemView) {
            super(itemView);
            rb= itemView.findViewById(R.id.rb);
            tvCity= itemView.findViewById(R.id.tv_city);
            tvCountry= itemView.findViewById(R.id.tv_country);
        }
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // The typeface is loaded each time a holder is created and kept in the field that every
        // bind applies to both texts.
        FontPlay fontPlay=new FontPlay(context,context.getString(R.string.font_regular));
        typeface=fontPlay.getTypeface();
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_add_address,parent,false);
        return new ViewHold(view);
    }
    int  checkedPosition=-1;
    @Override
    public void onBindViewHolder(final ViewHold holder, final int position) {
    final Map<String, String> map=list.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the tapped position before checked and checkedPosition change.
                if (clickListenner!=null){
                    clickListenner.onItemClickListenner(position);
                }
                // The tapped radio is checked directly so it shows at once; only the previously
                // picked row is rebound below.
                holder.rb.setChecked(true);
                if (checkedPosition!=position){
                    checked[position]=true;
                    // Example: with row 2 picked, tapping row 5 sets checked[5] true and
                    // checked[2] false, rebinds row 2 to clear its radio, and sets checkedPosition
                    // to 5. Tapping the picked row again changes nothing.
                    if (checkedPosition!=-1){
                        checked[checkedPosition]=false;
                        notifyItemChanged(checkedPosition);
                    }
                    checkedPosition=position;
                }
            }
        });
        String city = map.get("city");
        String country = map.get("country");
        holder.tvCity.setText(city);
        holder.tvCountry.setText(country);
        // Holders are reused across rows, so the radio must be set from checked on every bind
        // rather than left over from the last row shown.
        holder.rb.setChecked(checked[position]);
        holder.tvCity.setTypeface(typeface);
        holder.tvCountry.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return list.size()>0?list.size():0;
    }
}
