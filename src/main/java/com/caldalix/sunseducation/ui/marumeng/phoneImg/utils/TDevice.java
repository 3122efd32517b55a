package com.caldalix.sunseducation.ui.marumeng.phoneImg.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class TDevice {

    public static float dipToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
