/*
 * Answers getPermissionInfo for a single permission name. The platform's PermissionInfo is turned
 * into a Permission by Convert.toPermission and sent back as JSON. The lookup runs through
 * Worker.run, and the reply is posted via runOnUiThread.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.content.pm.PackageManager
import com.rentaria.sec01.data.Permission
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

class GetPermissionInfo(private val mainActivity: Activity) : Handler {
    private val pkgMgr = mainActivity.packageManager

    override fun getMethod(): String {
        return "getPermissionInfo"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run({
            try {
                // The string form of the whole argument object is taken as the permission name.
                val permName: String = call.arguments.toString()
                // An unknown permission name makes getPermissionInfo throw NameNotFoundException,
                // which the catch below reports as an EXCEPTION error.
                val pInfo = pkgMgr.getPermissionInfo(permName, PackageManager.GET_META_DATA)
                val perm = Convert(pkgMgr).toPermission(null, pInfo, true, 0)
                val encJson = Json.encodeToString(Permission.serializer(), perm)
                mainActivity.runOnUiThread(Runnable { result.success(encJson) })
            } catch(exception: Exception){
                val errDesc = exception.toString()
                mainActivity.runOnUiThread(Runnable { result.error("EXCEPTION", errDesc, null) })
            }
        })
    }
}
