package com.norsadex.sleep.free.tools;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to px at the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
