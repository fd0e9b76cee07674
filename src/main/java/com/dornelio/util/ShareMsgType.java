/*
 * Each constant names a string resource template for share text, and format fills it with five
 * positional arguments taken from the app, the device and the caller.
 */
package com.dornelio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bravorio.fruitslice.R;

public enum ShareMsgType {

    Empty(R.string.share_content),
    Score(R.string.share_content_score),
    ScoreMode(R.string.share_content_score_mode),
    Level(R.string.share_content_level),
    LevelMode(R.string.share_content_level_mode),
    MiracleCity(R.string.share_mcity);

    private int _strResId;

    private ShareMsgType(int strResId) {
        _strResId = strResId;
    }

    /**
     * The arguments are "#appName#", the device model, the publisher share prefix followed by the
     * package name, score and mode, in that order. If the label lookup fails, the name part
     * becomes "##". A null score or mode is passed through unchanged, and the template decides
     * which arguments appear.
     */
    public String format(Context context, String score, String mode) {
        PackageManager pm = context.getPackageManager(); 
        // Get Application Name 
        CharSequence appName = "";
        try {
            appName = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String str1_appName = "#" + appName + "#";
        String str2_device = Build.MODEL;
        String str3_url = PublisherType.CURRENT.getSharePrefix() + context.getPackageName();
        return context.getString(_strResId, str1_appName, str2_device, str3_url, score, mode);
    }
}
