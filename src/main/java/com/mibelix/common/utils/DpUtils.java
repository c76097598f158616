package com.mibelix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DpUtils {

    /**
     * -1 when the screen is taller than wide, 1 when wider than tall, 0 when square.
     */
    public static int compareWidthAndHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Integer.compare(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
