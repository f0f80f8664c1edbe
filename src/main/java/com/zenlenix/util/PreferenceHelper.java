/*
 * Wraps one named SharedPreferences file, opened in private mode on each call, with typed reads
 * and writes. get dispatches on the requested class through readValue, and put dispatches on the
 * value's runtime class. Both cover Integer, String, Boolean, Long, Float and String[], with the
 * last stored as a string set. getStringSet and putStringSet handle sets directly. Writes use
 * commit, so they run synchronously and report success.
 */
package com.zenlenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class PreferenceHelper {

    String prefName;
    Context context;
    private final static String TAG = PreferenceHelper.class.getSimpleName();

    public PreferenceHelper(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    @SuppressWarnings("unchecked")
    private <T> T readValue(String key, Class<T> classType, SharedPreferences sp) {
        Object value = null;
        if (classType.isAssignableFrom(Integer.class)) {
            value = sp.getInt(key, 0);
        } else if (classType.isAssignableFrom(String.class)) {
            value = sp.getString(key, null);
        } else if (classType.isAssignableFrom(Boolean.class)) {
            value = sp.getBoolean(key, false);
        } else if (classType.isAssignableFrom(Long.class)) {
            value = sp.getLong(key, 0);
        } else if (classType.isAssignableFrom(Float.class)) {
            value = sp.getFloat(key, 0);
        } else if (classType.isAssignableFrom(String[].class)) {
            value = sp.getStringSet(key, new LinkedHashSet<String>()).toArray(new String[0]);
        } else {
            Timber.w("system: 无法找到%s对应的值", key);
        }
        return (T) value;
    }

    public <T> T get(String key, Class<T> classType) {
        if (context == null) {
            throw new RuntimeException("请先调用带有context，name参数的构造！");
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return readValue(key, classType, sp);
    }

    public Set<String> getStringSet(String key) {
        if (context == null) {
            throw new RuntimeException("请先调用带有context，name参数的构造！");
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns a copy, so callers may modify it without touching the set held by
        // SharedPreferences.
        return new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
    }


    public <T> boolean put(String key, T value) {
        Timber.d("key的值为：" + key + "，传入值的类型为：" + value.getClass().getSimpleName());
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // value must be non-null, because getClass is already called in the log line above. The
        // casts below unbox Integer, Boolean, Long and Float values.
        if (value.getClass().isAssignableFrom(Integer.class)) {
            editor.putInt(key, (int) value);
        } else if (value.getClass().isAssignableFrom(String.class)) {
            editor.putString(key, (String) value);
        } else if (value.getClass().isAssignableFrom(Boolean.class)) {
            editor.putBoolean(key, (boolean) value);
        } else if (value.getClass().isAssignableFrom(Long.class)) {
            editor.putLong(key, (long) value);
        } else if (value.getClass().isAssignableFrom(Float.class)) {
            editor.putFloat(key, (float) value);
        } else if (value.getClass().isAssignableFrom(String[].class)) {
            // Duplicates collapse: {"a","a","b"} is stored as a two-element set, so reading it
            // back gives two strings.
            LinkedHashSet<String> stringSet = new LinkedHashSet<>(Arrays.asList((String[]) value));
            editor.putStringSet(key, new LinkedHashSet<>(stringSet));
        } else {
            throw new RuntimeException("Not support type.Please ensure type is in [Integer,String,Boolean,Long,Float]");
        }
        return editor.commit();
    }


    public boolean putStringSet(String key, Set<String> value) {
        Timber.d("key的值为：" + key + "，Set的值为：" + value.toString());
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The given set goes to the editor as is. A null set already fails at the toString call
        // above.
        editor.putStringSet(key, value);
        return editor.commit();
    }
}
