/*
 * Answers one channel call with a single package's details as JSON: PackageManager looks the
 * package up with Convert.PKG_FLAGS, Convert turns the PackageInfo into a Pkg, and Json encodes it
 * for the reply.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import com.rentaria.sec01.data.Pkg
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

/**
 * Handler for "getPkgInfo". The argument is the package name itself; an unknown package is
 * reported as an "EXCEPTION" error.
 */
class GetPkgInfo(private val mainActivity: Activity) : Handler {
    private val pkgMgr = mainActivity.packageManager

    override fun getMethod() = "getPkgInfo"

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run {
            try {
                val pkgInfo = pkgMgr.getPackageInfo(call.arguments.toString(), Convert.PKG_FLAGS)
                val encJson = Json.encodeToString(Pkg.serializer(), Convert(pkgMgr).toPkg(pkgInfo))
                // Both success and failure go back through runOnUiThread, so the Result is always
                // answered on the UI thread, whatever thread Worker.run uses for this block.
                mainActivity.runOnUiThread { result.success(encJson) }
            } catch (e: Exception) {
                mainActivity.runOnUiThread { result.error("EXCEPTION", e.toString(), null) }
            }
        }
    }
}
