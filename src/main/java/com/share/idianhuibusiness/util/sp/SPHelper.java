package com.share.idianhuibusiness.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences中的文本存取
 */
public class SPHelper {
    private SharedPreferences sharedPreferences;

    public SPHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never set or was set to null.
     */
    public String getSharePre(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void setSharePre(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }
}
