/*
 * Opens a system settings screen chosen by the caller's "action" for the package given as "name",
 * where "this" means the host app. The reply is "ok" once the activity start returns.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class StartAppSettings(private val mainActivity: Activity) : Handler {

    override fun getMethod() = "startAppSettings"

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        // Missing arguments become empty strings, so an absent action yields an intent with an
        // empty action.
        val name = call.argument<String>("name") ?: ""
        val action = call.argument<String>("action") ?: ""
        if (name == "this") {
            val pkName = mainActivity.packageName
            startAppSettings(pkName, action)
        } else {
            startAppSettings(name, action)
        }

        // This does not confirm the screen opened; an unmatched intent makes startActivity throw
        // before the reply.
        result.success("ok")
    }

    private fun startAppSettings(pkName: String, action: String) {
        // On LOLLIPOP and later the usage-access screen is opened by its bare action; every other
        // action gets the package URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                action != android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS) {
            val intent = Intent()
            intent.action = action
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // For example, name "this" gives "package:" plus the host app's package name.
            intent.data = Uri.parse("package:$pkName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            mainActivity.startActivity(intent)
        } else {
            val intent = Intent(action)
            mainActivity.startActivity(intent)
        }
    }
}
