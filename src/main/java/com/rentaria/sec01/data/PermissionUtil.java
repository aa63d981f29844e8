/*
 * Checks whether a package holds a permission, either through the package manager or through
 * app-ops.
 */
package com.rentaria.sec01.data;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil
{
    /**
     * Only apps targeting API 23 or later get "true" or "false"; older targets or a missing
     * applicationInfo give "unknown", which AppPermissionData treats as neither granted nor
     * denied.
     */
    static String checkPermission(Context context, PackageInfo pkgInfo, String perm) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        if (appInfo!=null && appInfo.targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            boolean r = pm.checkPermission(perm, pkgInfo.packageName) == PackageManager.PERMISSION_GRANTED;
            return r ? "true" : "false";
        }
        else
        {
            return "unknown";
        }
    }

    public static boolean checkOpsPermission(Context context, String packageName, int uid, String perm) {
        AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        // False when uid is -1, the device is below API 23, or the permission has no app-op;
        // otherwise only MODE_ALLOWED gives true.
        if (uid != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String op = AppOpsManager.permissionToOp(perm);
            if (op != null) {
                final int mode = mAppOps.checkOpNoThrow(op, uid, packageName);
                return (mode == AppOpsManager.MODE_ALLOWED);
            }
        }
        return false;
    }
}
