package com.caldalix.sunseducation.ui.marumeng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量数据保存
 */
public class SharePreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void save(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
}
