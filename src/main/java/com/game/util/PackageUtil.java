/*
 * Lists the package names of installed apps that are not system apps, not updated system apps and
 * not this app itself, in the order the package manager returns them.
 */
package com.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

    public static List<String> getInstalledPackageNames(Context context) {
        List<String> packageNames = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager(); // 获取 PackageManager
        // Flags 0 asks for no extra info, as only package names and flags are read.
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
        String myPackageName = context.getPackageName();
        // A null or empty result gives an empty list, so the method never returns null.
        if (applicationInfos != null && applicationInfos.size() > 0) {
            for (ApplicationInfo appInfo : applicationInfos) {
                if (appInfo.packageName == null) {  // 跳过包名为空的应用
                    continue;
                }
                // 跳过系统应用、已更新的系统应用和自身
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || myPackageName.equals(appInfo.packageName)) {
                    continue;
                }
                packageNames.add(appInfo.packageName);
            }
        }
        return packageNames;
    }

}
