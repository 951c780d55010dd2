/*
 * Wraps one private SharedPreferences file and picks the accessor from the value's runtime type.
 * Integer and Float keep their types, and anything else is stored as a string. A key must be read
 * back with a default of the same type it was put with, because put and getSharedPreference choose
 * the accessor the same way.
 */
package com.priverel.youxianwang.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static final String FILE_NAME = "youxianwang_sp";

    private Context context;
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores by the value's type; any other value (or null) is stored as its string.
     */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // A Boolean true is therefore stored as "true" and has to be read back with a String
            // default.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply writes to disk in the background, but the new value is visible to readers at once.
        editor.apply();
    }

    /**
     * Reads by the type of defaultObject, which is returned when the key is absent.
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else {
            return sharedPreferences.getString(key, defaultObject == null ? null : defaultObject.toString());
        }
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    //释放对Context的引用
    public void emancipate() {
        context = null;
    }
}
