/*
 * Reads and writes boolean flags, such as FIRST_OPEN, in one private preferences file opened by
 * name on every call, so the values persist across restarts.
 */
package com.zalrelix;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String FIRST_OPEN = "first_open";
    private static final String spFileName = "welcomePage";

    public static Boolean getBoolean(Context context, String strKey,
                                     Boolean strDefault){
        SharedPreferences setPreferences = context.getSharedPreferences(spFileName, context.MODE_PRIVATE);
        // Passing a null strDefault throws NullPointerException when it is unboxed for getBoolean.
        Boolean result = setPreferences.getBoolean(strKey, strDefault);
        return result;
    }

    public static void putBoolean(Context context, String strKey,
                                  Boolean strData){
        SharedPreferences activityPreferences = context.getSharedPreferences(spFileName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = activityPreferences.edit();
        editor.putBoolean(strKey, strData);
        // commit() writes synchronously, blocking the caller until the file is saved; its success
        // result is discarded.
        editor.commit();
    }
}
