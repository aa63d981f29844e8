/*
 * Answers the getAppInfo call with one installed package's details, read from PackageManager and
 * encoded as a JSON App. Unlike the list and icon handlers, this one does the work inside handle
 * itself and replies directly.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.rentaria.sec01.data.App
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

class GetAppInfo(private var mainActivity: Activity): Handler {
    private val pkgMgr = mainActivity.getPackageManager()

    override fun getMethod(): String {
        return "getAppInfo"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        // The whole argument object is used as the package name, so a null argument becomes the
        // text "null".
        val pkgName: String = call.arguments.toString()
        var appInfo = getAppInfo(pkgName)
        val encJson = Json.encodeToString(App.serializer(), appInfo)
        result.success(encJson)
    }

    private fun getAppInfo(pkgName: String): App {
        var aI = pkgMgr.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
        // minSdkVersion exists only from API 24 (N), so older systems report 0.
        val minsdk = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) aI.minSdkVersion else 0
        val name = aI.loadLabel(pkgMgr).toString()
        val logo = aI.logo
        val apkPath = aI.sourceDir ?: ""
        val internDataPath = aI.dataDir ?: ""
        // Updated system apps count as system apps too.
        val isSystem = (aI.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
        val targetSdk = aI.targetSdkVersion
        val isEnabled = aI.enabled
        return App(name, pkgName, isSystem, logo, apkPath, internDataPath, targetSdk, minsdk, isEnabled)
    }
}
