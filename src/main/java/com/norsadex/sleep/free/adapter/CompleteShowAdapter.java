/*
 * Feeds a RecyclerView with one custom-drawn DayView per forecast entry. Every cell shares the
 * high and low passed to the constructor, so bars from different days line up on one vertical
 * scale. Unit setting, theme colour, typeface and density are read once in the constructor and
 * reused by every cell. Binding copies a day's name and temperatures into the reused view,
 * converting with fToC when the stored unit is 1, then invalidates it so onDraw repaints with the
 * new values.
 */
package com.norsadex.sleep.free.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.WeatherModel2;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.WenduManager;

import java.util.List;

/**
 * The week chart: one drawn cell per day, itemWidth wide and 150 dp tall, with the day name on top
 * and a bar from the day's high down to its low on the week's scale (high at the top, low at the
 * bottom), each end labelled with its temperature.
 */
public class CompleteShowAdapter extends RecyclerView.Adapter<CompleteShowAdapter.ViewHolder> {

    Context context;
    List<WeatherModel2.ChannelBean.ItemBean.ForecastBean> forecast;
    /**
     * high and low fix the vertical scale for every cell; itemWidth is each cell's width in
     * pixels.
     */
    int high, low, itemWidth;
    int wenduDanwei;
    WenduManager wenduManager = new WenduManager();
    int themeColor;
    Typeface typeface;
    float density;

    public CompleteShowAdapter(Context context, List<WeatherModel2.ChannelBean.ItemBean.ForecastBean> forecast,
                               int high, int low, int itemWidth) {
        this.context = context;
        this.forecast = forecast;
        this.high = high;
        this.low = low;
        this.itemWidth = itemWidth;
        // Read only here, so a later change to the unit setting shows only in an adapter built
        // after it.
        wenduDanwei = CustomSharedPreferences.newInstance(context).getWenduDanwei();
        themeColor = context.getResources().getColor(new ThemeColorManager(context).getBackgroundColor());
        typeface = new FontPlay(context, context.getString(R.string.font_regular)).getTypeface();
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DayView dayView = new DayView(context);
        // 150 dp in pixels, truncated: at density 3 that is 450 px, whatever the parent's height.
        dayView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, (int) (150 * density)));
        return new ViewHolder(dayView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeatherModel2.ChannelBean.ItemBean.ForecastBean bean = forecast.get(position);
        DayView dayView = holder.dayView;
        dayView.day = bean.getDay();
        dayView.dayHigh = bean.getHighDegree();
        dayView.dayLow = bean.getLowDegree();
        // The temperatures come from parsing the reply's strings, so a non-numeric value has
        // already thrown NumberFormatException in getHighDegree or getLowDegree before this point.
        if (wenduDanwei == 1) {
            dayView.dayHigh = wenduManager.fToC(dayView.dayHigh);
            dayView.dayLow = wenduManager.fToC(dayView.dayLow);
        }
        // Holders are recycled across positions, and this redraw request is what replaces the
        // previous day's drawing.
        dayView.invalidate();
    }

    @Override
    public int getItemCount() {
        return forecast.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        DayView dayView;

        public ViewHolder(DayView itemView) {
            super(itemView);
            dayView = itemView;
        }
    }

    class DayView extends View {
        String day;
        int dayHigh, dayLow;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayView(Context context) {
            super(context);
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        /**
         * Maps a temperature to a height: the week's high at 40 dp, its low 30 dp above the bottom.
         */
        float y(int t) {
            float top = 40 * density;
            float bottom = getHeight() - 30 * density;
            // Worked example at density 1 and height 150: top is 40 and bottom is 120. With high
            // 80 and low 60, t = 70 maps to 40 + 80 * 10 / 20 = 80. When high equals low, the
            // division is skipped and every temperature sits midway, at 80.
            return high == low ? (top + bottom) / 2 : top + (bottom - top) * (high - t) / (high - low);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float yHigh = y(dayHigh);
            float yLow = y(dayLow);
            paint.setTextSize(12 * density);
            paint.setColor(themeColor);
            // The day name's baseline sits 16 dp from the top, centred by the paint's CENTER
            // alignment.
            canvas.drawText(day, cx, 16 * density, paint);
            paint.setStrokeWidth(6 * density);
            // Round caps extend the 6 dp stroke 3 dp past each end, so a day whose high equals its
            // low still shows a dot.
            canvas.drawLine(cx, yHigh, cx, yLow, paint);
            paint.setTextSize(11 * density);
            paint.setColor(0xFF666666);
            // Text is drawn upward from its baseline. The high label therefore sits 8 dp above the
            // bar, and the low label needs 19 dp below the bar so the glyphs clear it.
            canvas.drawText(dayHigh + "°", cx, yHigh - 8 * density, paint);
            canvas.drawText(dayLow + "°", cx, yLow + 19 * density, paint);
        }
    }
}
