/*
 * Holds one process-wide Typeface in a static field that stays null until some code assigns it.
 */
package com.pelneren.xunwei.constant;

import android.graphics.Typeface;

public class MyTypeFace {
    public static Typeface sTypeface;
}
