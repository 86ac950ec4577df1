/*
 * Wraps one private SharedPreferences file named "alo" with typed save and read helpers for
 * boolean, String, int, long and float values. Each save opens its own editor and commits at once,
 * so every call is a separate synchronous write. Each read falls back to the caller's default when
 * the key is absent.
 */
package com.zalleria.alozh.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalPreferenceManager {
    /**
     * Public, so callers can also read or edit the file directly, outside these helpers.
     */
    public SharedPreferences preference;
    public LocalPreferenceManager(Context context) {
        preference = context.getSharedPreferences("alo", Context.MODE_PRIVATE);
    }

    /**
     * 根据键设置boolean值
     */
    public void _save_prefernce_data_boolean(String key, boolean value) {
        // commit() writes to storage before it returns; its boolean result is not passed on to the
        // caller.
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 根据键获得boolean值
     */
    public boolean _obtain_preference_data_boolean(String key, boolean defValue) {
        // Reading a key that was stored under another type, for example one saved with the int
        // helper, throws ClassCastException instead of returning defValue.
        return preference.getBoolean(key, defValue);
    }

    /**
     * 根据键设置string值
     */
    public void _save_preference_data_string(String key, String value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * 根据键获得string值
     */
    public String _obtain_preference_data_string(String key, String defValue) {
        return preference.getString(key, defValue);
    }

    /**
     * 根据键设置int值
     */
    public void _save_preference_data_int(String key, int value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * 根据键获得int值
     */
    public int _obtain_preference_data_int(String key, int defValue) {
        return preference.getInt(key, defValue);
    }
    /**
     * 根据键设置long值
     */
    public void _save_preference_data_long(String key, long value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * 根据键获得long值
     */
    public long _obtain_preference_data_long(String key, long defValue) {
        return preference.getLong(key, defValue);
    }
    /**
     * 根据键设置float值
     */
    public void _save_preference_data_float(String key, float value) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    /**
     * 根据键获得float值
     */
    public float _obtain_preference_data_float(String key, float defValue) {
        return preference.getFloat(key, defValue);
    }
    
}
