/*
 * Installs three packages in Robolectric's package manager, one with no flags, one with
 * FLAG_SYSTEM and one with FLAG_UPDATED_SYSTEM_APP, and checks that getInstalledPackageNames
 * returns only the unflagged one; the app's own package is not in the result either.
 */
package com.game.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    @Test
    public void listsInstalledUserPackagesButNotSystemOnesOrTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.user", 0);
        install(context, "com.example.system", ApplicationInfo.FLAG_SYSTEM);
        install(context, "com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);

        assertEquals(Collections.singletonList("com.example.user"), PackageUtil.getInstalledPackageNames(context));
    }

    /**
     * Both the PackageInfo and its ApplicationInfo carry the package name, and flags holds the
     * bits that mark a system app.
     */
    private static void install(Context context, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
