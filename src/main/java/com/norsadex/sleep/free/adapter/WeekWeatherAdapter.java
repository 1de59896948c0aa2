/*
 * Shows a weather forecast one day per row: date, weekday, condition text, a tinted condition icon
 * and high/low temperatures. The unit setting (wenduDanwei) is read from CustomSharedPreferences
 * once, in the constructor, while the theme color and typeface are fetched when holders are
 * created and then used on each bind. The list is used as passed in, with no copy, and the adapter
 * does no refreshing of its own.
 */
package com.norsadex.sleep.free.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.WeatherModel2;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.WeatherManager;
import com.norsadex.sleep.free.tools.WenduManager;

import java.util.List;

public class WeekWeatherAdapter extends RecyclerView.Adapter<WeekWeatherAdapter.ViewHolder> {

    Context context;
    List<WeatherModel2.ChannelBean.ItemBean.ForecastBean> forecast;

    /**
     * 0 shows the forecast degrees as given; any other value converts them with WenduManager.fToC.
     */
    int wenduDanwei=0;
    WenduManager wenduManager;
    /**
     * Holds a color resource id from ThemeColorManager, resolved with getColor on each bind.
     */
    int backgroundColor;

    Typeface typeface;

    public WeekWeatherAdapter(Context context,List<WeatherModel2.ChannelBean.ItemBean.ForecastBean> forecast) {
        this.context = context;
        wenduDanwei= CustomSharedPreferences.newInstance(context).getWenduDanwei();
        wenduManager=new WenduManager();
        this.forecast=forecast;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_week_weather, null, false);
        backgroundColor=new ThemeColorManager(context).getBackgroundColor();
        typeface = new FontPlay(context, context.getString(R.string.font_regular)).getTypeface();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WeatherModel2.ChannelBean.ItemBean.ForecastBean bean=forecast.get(position);
        // Swaps the first two space-separated words of the date, so "12 Mar 2018" is shown as "Mar
        // 12". The date must contain at least one space, or forecastdates[1] is out of range.
        String[] forecastdates=bean.getDate().split(" ");
        holder.tvDay.setText(forecastdates[1] + " " + forecastdates[0]);
        holder.tvWeek.setText(bean.getDay());
        holder.tvWeather.setText(bean.getText());
        if (wenduDanwei == 0) {
            holder.tvWendu.setText(bean.getHighDegree() + "°/" + bean.getLowDegree() + "°");
        } else {
            // Both the high and the low pass through fToC separately before the "°" suffix is
            // added.
            holder.tvWendu.setText(wenduManager.fToC(bean.getHighDegree()) + "°/" + wenduManager.fToC(bean.getLowDegree()) + "°");
        }
        // WeatherManager maps the forecast code to a drawable id. SRC_IN keeps the icon's shape
        // and paints it entirely in the theme color.
        Drawable drawable = context.getResources().getDrawable(new WeatherManager(context).getWeatherImgForCode(bean.getCode()));
        drawable.setColorFilter(context.getResources().getColor(backgroundColor), PorterDuff.Mode.SRC_IN);
        holder.imgWeather.setImageDrawable(drawable);

        holder.tvDay.setTypeface(typeface);
        // Only the date and condition text take the theme color; the weekday and temperature keep
        // their layout colors.
        holder.tvDay.setTextColor(context.getResources().getColor(backgroundColor));
        holder.tvWeather.setTypeface(typeface);
        holder.tvWeather.setTextColor(context.getResources().getColor(backgroundColor));
        holder.tvWeek.setTypeface(typeface);
        holder.tvWendu.setTypeface(typeface);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imgWeather;
        TextView tvDay, tvWeek, tvWendu, tvWeather;
        public ViewHolder(View itemView) {
            super(itemView);
            imgWeather= itemView.findViewById(R.id.img_weather);
            tvDay= itemView.findViewById(R.id.tv_day);
            tvWeek= itemView.findViewById(R.id.tv_week);
            tvWendu= itemView.findViewById(R.id.tv_wendu);
            tvWeather= itemView.findViewById(R.id.tv_weather);
        }
    }

    @Override
    public int getItemCount() {
        return forecast.size();
    }
}
