/*
 * Lists every installed package as JSON. getInstalledPackages with Convert.PKG_FLAGS yields
 * PackageInfo objects, and one Convert maps each of them to a Pkg. The list is wrapped in a
 * PkgList, encoded and answered on the UI thread.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import com.rentaria.sec01.data.PkgList
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

/**
 * Handler for "getPkgList". It replies with JSON holding one Pkg per installed package.
 */
class GetPkgList(private val mainActivity: Activity) : Handler {
    private val pkgMgr = mainActivity.packageManager

    override fun getMethod() = "getPkgList"

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run {
            try {
                val convert = Convert(pkgMgr)
                // The order follows getInstalledPackages. If one conversion throws, the whole call
                // fails with a single EXCEPTION error; that package is not simply dropped.
                val pkgs = pkgMgr.getInstalledPackages(Convert.PKG_FLAGS).map { convert.toPkg(it) }
                val encodedData = Json.encodeToString(PkgList.serializer(), PkgList(pkgs))
                mainActivity.runOnUiThread { result.success(encodedData) }
            } catch (e: Exception) {
                mainActivity.runOnUiThread { result.error("EXCEPTION", e.toString(), null) }
            }
        }
    }
}
