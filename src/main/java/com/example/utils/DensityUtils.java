package com.example.utils;

import android.content.Context;

/** Sizes between dp and the screen's pixels. */
public class DensityUtils {
    private DensityUtils() {
    }

    /** The length in dp as pixels on the context's screen, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
