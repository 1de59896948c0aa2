/*
 * Shows a list of AlarmClock objects as rows, followed by one extra row with a second layout, and
 * lets the user toggle, edit, preview or delete each alarm. onCreateViewHolder loads theme
 * resource IDs and two typefaces into fields that every later bind and the popup menu read. Each
 * bound alarm row formats its time for 12- or 24-hour display, picks a sun or moon icon, draws its
 * repeat days and colors itself by whether the alarm is on. Toggling the switch schedules or
 * cancels the alarm through ClockManager, flips isPlay, stores the alarm in
 * CustomSharedPreferences and rebinds the row. Edit, preview and delete go out through
 * OnItemClickListenner.
 */
package com.norsadex.sleep.free.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.tools.ClockManager;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.DensityUtil;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;

import java.util.List;

public class AlarmClockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The one open row menu, or null; popWindowDismiss clears it.
     */
    PopupWindow mPopWindow;
    private OnItemClickListenner onItemClickListenner;
    Typeface typeface,typeface2;
    /**
     * Resource IDs from ThemeColorManager, filled in onCreateViewHolder and passed to getColor or
     * getDrawable while binding.
     */
    int ripple,rippleNo,lableImg,color,backgroundColor50;
    Context context;
    public List<AlarmClock> alarmClocks;

    public void setOnItemClickListenner(OnItemClickListenner onItemClickListenner){
        this.onItemClickListenner=onItemClickListenner;
    }
    public interface OnItemClickListenner{
        void itemClick(String id);
        void itemDelete(String id, int position);
        void itemPreview(String id);
    }
    public  AlarmClockAdapter(Context context,List<AlarmClock> alarmClocks){
        this.context=context;
        this.alarmClocks=alarmClocks;
    }
    @Override
    public int getItemViewType(int position) {
        // The position one past the last alarm is the trailing row of type 1; every alarm row is
        // type 0.
        return position==alarmClocks.size()?1:0;
    }

    public class ViewHold2 extends RecyclerView.ViewHolder{

        public ViewHold2(View itemView) {
            super(itemView);
        }
    }

    public class ViewHold extends RecyclerView.ViewHolder{
        TextView tvLable,tvTime,tvTime2;
        ImageView imgOpen,imgMenu,imgStyle,imgStyle2,imgLable;
        View viewTop,viewButtom;
        SwitchCompat open;
        LinearLayout lineWeek;
        public ViewHold(View itemView) {
            super(itemView);
            viewTop= itemView.findViewById(R.id.view_top);
            viewButtom= itemView.findViewById(R.id.view_buttom);
            tvLable= itemView.findViewById(R.id.tv_lable);
            // typeface is already set here because onCreateViewHolder assigns it before
            // constructing the holder; binding later applies typeface2 over it.
            tvLable.setTypeface(typeface);
            tvTime= itemView.findViewById(R.id.tv_time);
            tvTime.setTypeface(typeface);
            tvTime2= itemView.findViewById(R.id.tv_time2);
            tvTime2.setTypeface(typeface);
            imgOpen= itemView.findViewById(R.id.img_open);
            open= itemView.findViewById(R.id.open);
            imgMenu= itemView.findViewById(R.id.img_menu);
            lineWeek= itemView.findViewById(R.id.line_week);
            imgLable= itemView.findViewById(R.id.img_lable);
            imgStyle= itemView.findViewById(R.id.img_style);
            imgStyle2= itemView.findViewById(R.id.img_style2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These values are reloaded into the shared fields on every holder creation, then read by
        // all binds and by showPopupWindow.
        ThemeColorManager themeColorManager=new ThemeColorManager(context);
        color=themeColorManager.getBackgroundColor();
        backgroundColor50=themeColorManager.getBackgroundColor50();
        ripple=themeColorManager.getRipple();
        rippleNo=themeColorManager.getRippleNo();
        lableImg=themeColorManager.getLableImg();
        FontPlay fontPlay,fontPlay2;
        fontPlay=new FontPlay(context,context.getString(R.string.font_bold));
        fontPlay2=new FontPlay(context,context.getString(R.string.font_medium));
        typeface=fontPlay.getTypeface();
        typeface2=fontPlay2.getTypeface();

        RecyclerView.ViewHolder viewHolder=null;
        // viewType 0 gets the full alarm row; any other value gets the plain trailing row.
        if (viewType==0){
            View view=LayoutInflater.from(context).inflate(R.layout.alarm_clock_adapter_item,parent,false);
            viewHolder=new ViewHold(view);
        }else {
            View view=LayoutInflater.from(context).inflate(R.layout.alarm_clock_adapter_item2,parent,false);
            viewHolder=new ViewHold2(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The trailing row has no data to bind and no listeners.
        if (!(holder instanceof ViewHold2)){
            ((ViewHold) holder).tvLable.setTypeface(typeface2);
            ((ViewHold) holder).tvTime.setTypeface(typeface2);
            ((ViewHold) holder).tvTime2.setTypeface(typeface2);
            // position is below alarmClocks.size() here, because only position equal to the size
            // is created as ViewHold2.
            final AlarmClock alarmClock=alarmClocks.get(position);

            // The top view is hidden on the first row and the bottom view on the last alarm row.
            // Because this depends on neighbouring rows, list edits go through
            // notifyDataSetChanged.
            if (position==0){
                ((ViewHold)holder).viewTop.setVisibility(View.INVISIBLE);
            }else {
                ((ViewHold)holder).viewTop.setVisibility(View.VISIBLE);
            }

            if (position==alarmClocks.size()-1){
                ((ViewHold)holder).viewButtom.setVisibility(View.INVISIBLE);
            }else {
                ((ViewHold)holder).viewButtom.setVisibility(View.VISIBLE);
            }

            ((ViewHold) holder).tvLable.setText(alarmClock.getLable());
            StringBuffer sb=new StringBuffer();
            int hour=alarmClock.getHour();
            int min=alarmClock.getMin();
            // The 12/24-hour choice is read from preferences on every bind.
            boolean is24 = CustomSharedPreferences.newInstance(context).getIs24();
            if (alarmClock.isPlay()){
                // Sun is chosen from 6:01 AM through 6:00 PM and moon otherwise, with timeOfDay 0
                // as AM and 1 as PM. For example, 7:30 with timeOfDay 0 gives sun, 6:00 with 0
                // gives moon, 6:00 with 1 gives sun, and 6:01 with 1 gives moon. Sun goes in
                // imgStyle and moon in imgStyle2, and the other view is hidden.
                if ((alarmClock.getTimeOfDay() == 0 && (alarmClock.getHour() > 6 || (alarmClock.getHour() == 6 && alarmClock.getMin() > 0)))
                        || (alarmClock.getTimeOfDay() == 1 && (alarmClock.getHour() < 6 || (alarmClock.getHour() == 6 && alarmClock.getMin()==0)))) {
                    ((ViewHold) holder).imgStyle.setImageDrawable(context.getResources().getDrawable(R.mipmap.sun));
                    ((ViewHold) holder).imgStyle.setVisibility(View.VISIBLE);
                    ((ViewHold) holder).imgStyle2.setVisibility(View.GONE);
                }else {
                    ((ViewHold) holder).imgStyle2.setImageDrawable(context.getResources().getDrawable(R.mipmap.moon));
                    ((ViewHold) holder).imgStyle.setVisibility(View.GONE);
                    ((ViewHold) holder).imgStyle2.setVisibility(View.VISIBLE);
                }
            }else {
                // Same test as above, using the _no drawables for a disabled alarm.
                if ((alarmClock.getTimeOfDay() == 0 && (alarmClock.getHour() > 6 || (alarmClock.getHour() == 6 && alarmClock.getMin() > 0)))
                        || (alarmClock.getTimeOfDay() == 1 && (alarmClock.getHour() < 6 || (alarmClock.getHour() == 6 && alarmClock.getMin()==0)))) {
                    ((ViewHold) holder).imgStyle.setImageDrawable(context.getResources().getDrawable(R.mipmap.sun_no));
                    ((ViewHold) holder).imgStyle.setVisibility(View.VISIBLE);
                    ((ViewHold) holder).imgStyle2.setVisibility(View.GONE);
                }else {
                    ((ViewHold) holder).imgStyle2.setImageDrawable(context.getResources().getDrawable(R.mipmap.moon_no));
                    ((ViewHold) holder).imgStyle.setVisibility(View.GONE);
                    ((ViewHold) holder).imgStyle2.setVisibility(View.VISIBLE);
                }
            }

            // In 24-hour mode PM adds 12 and hours under 10 get a leading zero, so hour 3, min 5,
            // timeOfDay 1 shows 15:05, hour 0 AM shows 00:05, and the AM/PM view is hidden.
            if (is24){
                if (alarmClock.getTimeOfDay()==1){
                    hour+=12;
                }
                if (hour<10){
                    sb.append("0"+hour);
                }else {
                    sb.append(hour);
                }
                sb.append(":");
                sb.append(min<10?"0"+min:min);
                ((ViewHold) holder).tvTime.setText(sb.toString());
                ((ViewHold) holder).tvTime2.setVisibility(View.GONE);
            }else {
                // In 12-hour mode hour 0 shows as 12, so hour 0, min 5, timeOfDay 1 shows 12:05
                // PM, and hour 7, min 5 shows 07:05.
                if (hour==0){
                    sb.append(12);
                }else if (hour<10){
                    sb.append("0"+hour);
                }else {
                    sb.append(hour);
                }
                sb.append(":");
                sb.append(min<10?"0"+min:min);
                ((ViewHold) holder).tvTime.setText(sb.toString());
                ((ViewHold) holder).tvTime2.setText(alarmClock.getTimeOfDay()==0?"AM":"PM");
                ((ViewHold) holder).tvTime2.setVisibility(View.VISIBLE);
            }
            ((ViewHold) holder).itemView.setBackgroundDrawable(context.getResources().getDrawable(ripple));
            // On and off alarms differ in the open icon, the switch state, the label icon and the
            // text color: the theme color when on, xiahuaxian when off.
            if (alarmClock.isPlay()){
                ((ViewHold) holder).imgOpen.setImageDrawable(context.getResources().getDrawable(R.mipmap.open));
                ((ViewHold) holder).open.setChecked(true);
                ((ViewHold)holder).imgLable.setImageDrawable(context.getResources().getDrawable(lableImg));
                ((ViewHold) holder).tvTime.setTextColor(context.getResources().getColor(color));
                ((ViewHold) holder).tvTime2.setTextColor(context.getResources().getColor(color));
                ((ViewHold) holder).tvLable.setTextColor(context.getResources().getColor(color));
            }else {
                ((ViewHold) holder).imgOpen.setImageDrawable(context.getResources().getDrawable(R.mipmap.close));
                ((ViewHold) holder).open.setChecked(false);
                ((ViewHold)holder).imgLable.setImageDrawable(context.getResources().getDrawable(R.mipmap.lable2));
                ((ViewHold) holder).tvTime.setTextColor(context.getResources().getColor(R.color.xiahuaxian));
                ((ViewHold) holder).tvTime2.setTextColor(context.getResources().getColor(R.color.xiahuaxian));
                ((ViewHold) holder).tvLable.setTextColor(context.getResources().getColor(R.color.xiahuaxian));
            }

            ((ViewHold)holder).open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enabling schedules through setting(), disabling runs
                    // clockChange(false,false) then closeClock(false). Both run before setPlay, so
                    // ClockManager still sees the old isPlay value.
                    ClockManager clockManager=new ClockManager(context,alarmClock);
                    // The branch is chosen on the old value: an off alarm is scheduled and an on
                    // alarm is cancelled. Each branch first builds FirebaseManager and
                    // FaceBookManager with the matching string.
                    boolean play=alarmClock.isPlay();
                    if (!play){
                        new FirebaseManager(context,context.getString(R.string.clock_start2));
                        new FaceBookManager(context,context.getString(R.string.clock_start2));
                        clockManager.setting();
                    }else {
                        new FirebaseManager(context,context.getString(R.string.clock_end2));
                        new FaceBookManager(context,context.getString(R.string.clock_end2));
                        new ClockManager(context,alarmClock).clockChange(false,false);
                        clockManager.closeClock(false);
                    }
                    // The new state is stored under the alarm's id, then the row is rebound so
                    // that icons, colors and the switch follow isPlay.
                    alarmClock.setPlay(!play);
                    CustomSharedPreferences.newInstance(context).putAlarm2(alarmClock.getId(),alarmClock);
                    notifyItemChanged(position);
                }
            });
            ((ViewHold)holder).imgMenu.setBackgroundDrawable(context.getResources().getDrawable(rippleNo));
            ((ViewHold)holder).imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FirebaseManager(context,context.getString(R.string.clock_more));
                    new FaceBookManager(context,context.getString(R.string.clock_more));
                    // The popup is anchored to the tapped menu icon.
                    showPopupWindow(v,alarmClock,position);
                }
            });

            ((ViewHold)holder).lineWeek.removeAllViews();
            // Day views were cleared just above because holders are reused and views are added on
            // each bind; without that, labels would pile up.
            TextView textView=new TextView(context);
            textView.setTypeface(typeface2);
            if (alarmClock.isPlay()){
                textView.setTextColor(context.getResources().getColor(backgroundColor50));
            }else {
                textView.setTextColor(context.getResources().getColor(R.color.xiahuaxian));
            }
            // timeType 0 to 3 each show one fixed label. Any other value lists the days set in
            // dayOfWeek, whose indices 0 to 6 run Monday to Sunday and which must hold at least 7
            // entries.
            if (alarmClock.getTimeType()==0){
                textView.setText(context.getResources().getString(R.string.one_day));
                ((ViewHold)holder).lineWeek.addView(textView);
            }else if (alarmClock.getTimeType()==1){
                textView.setText(context.getResources().getString(R.string.work_day));
                ((ViewHold)holder).lineWeek.addView(textView);
            }else if (alarmClock.getTimeType()==2){
                textView.setText(context.getResources().getString(R.string.every_day));
                ((ViewHold)holder).lineWeek.addView(textView);
            }else if (alarmClock.getTimeType()==3){
                textView.setText(context.getResources().getString(R.string.weekend));
                ((ViewHold)holder).lineWeek.addView(textView);
            }else {
                boolean isOne=false;
                boolean[] dayOfWeek=alarmClock.getDayOfWeek();
                // One TextView is added for each of the seven days, left empty for days not set,
                // so unset days still take a slot.
                for (int i=0;i<7;i++) {
                    TextView textView_custom=new TextView(context);
                    textView_custom.setTypeface(typeface2);
                    if (alarmClock.isPlay()){
                        textView_custom.setTextColor(context.getResources().getColor(backgroundColor50));
                    }else {
                        textView_custom.setTextColor(context.getResources().getColor(R.color.xiahuaxian));
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // No margin is set until the first set day. That day gets 0 and flips isOne,
                    // and every later view gets a 10 px left gap. Example: with Tue and Thu set,
                    // the row shows empty Mo, then Tu with no gap, then empty We with a gap of 10,
                    // then Th with a gap of 10, and so on.
                    if (!isOne) {
                        if (dayOfWeek[i]) {
                            if (!isOne) {
                                isOne = true;
                            } else {
                                isOne = false;
                            }
                            lp.setMargins(0, 0, 0, 0);
                        }
                    } else {
                        lp.setMargins(10, 0, 0, 0);
                    }
                    textView_custom.setLayoutParams(lp);
                    if (dayOfWeek[i]) {
                        switch (i) {
                            case 0:
                                textView_custom.setText("Mo");
                                break;
                            case 1:
                                textView_custom.setText("Tu");
                                break;
                            case 2:
                                textView_custom.setText("We");
                                break;
                            case 3:
                                textView_custom.setText("Th");
                                break;
                            case 4:
                                textView_custom.setText("Fr");
                                break;
                            case 5:
                                textView_custom.setText("Sa");
                                break;
                            case 6:
                                textView_custom.setText("Su");
                                break;
                        }
                    }
                    ((ViewHold)holder).lineWeek.addView(textView_custom);
                }
            }
            ((ViewHold) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing without a listener, including the FirebaseManager and
                    // FaceBookManager calls inside the check.
                    if (onItemClickListenner!=null){
                        new FirebaseManager(context,context.getString(R.string.clock_cedit));
                        new FaceBookManager(context,context.getString(R.string.clock_cedit));
                        onItemClickListenner.itemClick(alarmClock.getId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the alarm count for the trailing row, so an empty list still shows one
        // row.
        return alarmClocks.size()+1;
    }

    /**
     * All three mutators call notifyDataSetChanged, which rebinds every row, so the first and last
     * views and the positions captured by click handlers are refreshed.
     */
    public void removeData(int position){
        alarmClocks.remove(position);
        notifyDataSetChanged();
    }
    public void addData(AlarmClock alarmClock){
        alarmClocks.add(alarmClock);
        notifyDataSetChanged();
    }
    /**
     * The adapter keeps the given list object itself, so later addData and removeData change the
     * caller's list.
     */
    public void setData(List<AlarmClock> alarmClocks){
        this.alarmClocks=alarmClocks;
        notifyDataSetChanged();
    }

    private void showPopupWindow(View view, final AlarmClock alarmClock, final int position) {
        // 先弹框消失
        popWindowDismiss();
        // The content is inflated with no parent because the PopupWindow hosts it. The window is
        // 180 dp wide via DensityUtil.dip2px, wraps its height and is created focusable.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_alarm_clock_list_item, null);
        contentView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width(必填)
        // 参数3：height 指定PopupWindow的height(必填)
        mPopWindow = new PopupWindow(contentView, DensityUtil.dip2px(context,180),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setContentView(contentView);
        TextView tvDelete= contentView.findViewById(R.id.tv_delete);
        TextView tvPreview= contentView.findViewById(R.id.tv_preview);
        TextView tvEdit= contentView.findViewById(R.id.tv_edit);
        tvDelete.setTypeface(typeface2);
        tvPreview.setTypeface(typeface2);
        tvEdit.setTypeface(typeface2);
        LinearLayout lineEdit= contentView.findViewById(R.id.line_edit);
        LinearLayout linePreview= contentView.findViewById(R.id.line_preview);
        LinearLayout lineDelete= contentView.findViewById(R.id.line_delete);
        // Each of the three entries calls the listener only when one is set and closes the popup
        // either way. Delete also passes the row position captured at bind time.
        lineEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListenner!=null){
                    new FirebaseManager(context,context.getString(R.string.clock_edit));
                    new FaceBookManager(context,context.getString(R.string.clock_edit));
                    onItemClickListenner.itemClick(alarmClock.getId());
                }
                popWindowDismiss();
            }
        });

        linePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListenner!=null){
                    new FirebaseManager(context,context.getString(R.string.clock_preview));
                    new FaceBookManager(context,context.getString(R.string.clock_preview));
                    onItemClickListenner.itemPreview(alarmClock.getId());
                }
                popWindowDismiss();
            }
        });

        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListenner!=null){
                    new FirebaseManager(context,context.getString(R.string.clock_delete2));
                    new FaceBookManager(context,context.getString(R.string.clock_delete2));
                    onItemClickListenner.itemDelete(alarmClock.getId(),position);
                }
                popWindowDismiss();
            }
        });

        // The popup is shown under the menu icon with no horizontal shift and a 5 dp vertical
        // offset.
        mPopWindow.showAsDropDown(view,0,DensityUtil.dip2px(context,5));
    }
    private void popWindowDismiss() {
        // Does nothing when there is no popup or it is already closed. A popup closed outside this
        // method keeps its reference until the next showPopupWindow replaces it.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }


}
