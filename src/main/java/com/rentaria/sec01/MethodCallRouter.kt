/*
 * Dispatches each method call from Dart to the handler whose method name equals the call's.
 * Exceptions thrown by that handler become an "EXCEPTION" error reply. The handlers are built
 * once, when the router is created, and all share the same activity. A call that no handler
 * matches is answered with an "UNKNOWN" error that carries the method name as details.
 */
package com.rentaria.sec01

import android.app.Activity
import com.rentaria.sec01.methodcall.AnalyzeApk
import com.rentaria.sec01.methodcall.CustomCall
import com.rentaria.sec01.methodcall.DownloadFile
import com.rentaria.sec01.methodcall.GetApkInfo
import com.rentaria.sec01.methodcall.GetAppIcon
import com.rentaria.sec01.methodcall.GetAppInfo
import com.rentaria.sec01.methodcall.GetAppList
import com.rentaria.sec01.methodcall.GetPermissionGroups
import com.rentaria.sec01.methodcall.GetPermissionInfo
import com.rentaria.sec01.methodcall.GetPkgInfo
import com.rentaria.sec01.methodcall.GetPkgList
import com.rentaria.sec01.methodcall.GetUsageStats
import com.rentaria.sec01.methodcall.Handler
import com.rentaria.sec01.methodcall.QueryPermissionsByGroup
import com.rentaria.sec01.methodcall.RequestPermission
import com.rentaria.sec01.methodcall.StartAppSettings
import com.rentaria.sec01.methodcall.ViewUrl
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MethodCallRouter(mainActivity: Activity): MethodChannel.MethodCallHandler {
    /**
     * Lookup is a linear search in this order, so if two handlers reported the same method name,
     * only the earlier one would ever run.
     */
    private val handlers = listOf<Handler>(
            GetAppList(mainActivity),
            GetAppInfo(mainActivity),
            GetAppIcon(mainActivity),
            GetPkgList(mainActivity),
            GetPkgInfo(mainActivity),
            GetApkInfo(mainActivity),
            AnalyzeApk(mainActivity, { mainActivity.assets.open(it) }),
            StartAppSettings(mainActivity),
            ViewUrl(mainActivity),
            RequestPermission(mainActivity, MainActivity.MY_PERMISSIONS_REQUEST),
            GetPermissionInfo(mainActivity),
            GetPermissionGroups(mainActivity),
            QueryPermissionsByGroup(mainActivity),
            DownloadFile(mainActivity),
            GetUsageStats(mainActivity),
            CustomCall(mainActivity)
    )

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers.find { it.method == call.method }
        if (handler != null) {
            // On success the router sends no reply of its own, so the handler must answer through
            // result. Only exceptions thrown while handle runs reach the catch below.
            try {
                handler.handle(call, result)
            } catch(ex: Exception) {
                result.error("EXCEPTION", ex.toString(), null)
            }
        } else {
            result.error("UNKNOWN", "unknown method", call.method)
        }
    }
}
