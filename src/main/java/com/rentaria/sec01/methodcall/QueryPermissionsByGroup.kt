/*
 * Answers with the permissions PackageManager files under one group. One Convert turns each
 * PermissionInfo from queryPermissionsByGroup into a Permission, and the list is encoded as a
 * PermissionList and answered on the UI thread.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

/**
 * Handler for "queryPermissionsByGroup". The argument is the group name; the reply is JSON holding
 * the group's permissions.
 */
class QueryPermissionsByGroup(private val mainActivity: Activity) : Handler {
    private val pkgMgr = mainActivity.packageManager

    override fun getMethod() = "queryPermissionsByGroup"

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run {
            try {
                val convert = Convert(pkgMgr)
                // Flag 0 asks for no extra data. A group with no permissions yields an empty list,
                // while a failed lookup ends as an EXCEPTION error.
                val perms = pkgMgr.queryPermissionsByGroup(call.arguments.toString(), 0)
                    .map { convert.toPermission(null, it, true, 0) }
                val encJson = Json.encodeToString(PermissionList.serializer(), PermissionList(perms))
                mainActivity.runOnUiThread { result.success(encJson) }
            } catch (e: Exception) {
                mainActivity.runOnUiThread { result.error("EXCEPTION", e.toString(), null) }
            }
        }
    }
}
