/*
 * Answers getAppList with every application that getInstalledApplications returns. Each one is
 * mapped to an App, and the whole set is wrapped in an AppList before JSON encoding. The work is
 * handed to Worker.run, and the single reply is posted through runOnUiThread only after the whole
 * list is built.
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

class GetAppList(private var mainActivity: Activity): Handler {
    private val pkgMgr = mainActivity.getPackageManager()

    override fun getMethod(): String {
        return "getAppList"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run({
            try {
                // Any exception while listing or mapping fails the whole call with an EXCEPTION
                // error, and no partial list is sent.
                val encodedData = Json.encodeToString(AppList.serializer(), AppList(getList()))
                mainActivity.runOnUiThread(Runnable { result.success(encodedData) })
            } catch(exception: Exception){
                val errDesc = exception.toString()
                mainActivity.runOnUiThread(Runnable { result.error("EXCEPTION", errDesc, null) })
            }
        })
    }

    private fun getList(): List<App> {
        return pkgMgr.getInstalledApplications(PackageManager.GET_META_DATA).map { a -> getAppInfo(a) }
    }

    /**
     * Mirrors GetAppInfo.getAppInfo field by field, so a change to App's constructor must be made
     * in both places.
     */
    private fun getAppInfo(a: ApplicationInfo): App {
        val minsdk = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) a.minSdkVersion else 0
        val name = a.loadLabel(pkgMgr).toString()
        val pkg = a.packageName
        val logo = a.logo
        val apkPath = a.sourceDir ?: ""
        val internDataPath = a.dataDir ?: ""
        val isSystem = (a.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
        val targetSdk = a.targetSdkVersion
        val isEnabled = a.enabled
        return App(name, pkg, isSystem, logo, apkPath, internDataPath, targetSdk, minsdk, isEnabled)
    }
}
