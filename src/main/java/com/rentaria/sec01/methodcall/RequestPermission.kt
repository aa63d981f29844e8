/*
 * Answers a Flutter method-channel call naming one Android permission with a status string:
 * "granted", "explanation" when a rationale should be shown, or "requesting" when the system
 * dialog was launched. Usage-stats access on LOLLIPOP and later is checked through app ops and
 * never triggers a request.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RequestPermission(private val mainActivity: Activity, private val reqCode: Int) : Handler {

    override fun getMethod() = "requestPermission"

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        // A null argument becomes the text "null" and takes the ordinary permission path.
        val perm = call.arguments.toString()
        val resultPerm = if (perm == android.Manifest.permission.PACKAGE_USAGE_STATS) {
            requestUsageStatsPerm()
        } else {
            requestPermission(perm)
        }
        // The reply is sent at once, so for "requesting" the user's choice arrives later through
        // the activity's permission-result callback under reqCode.
        result.success(resultPerm)
    }

    /**
     * The order matters: an existing grant wins, then a pending rationale, and only otherwise is
     * the dialog requested.
     */
    private fun requestPermission(perm: String): String = when {
        ContextCompat.checkSelfPermission(mainActivity, perm) == PackageManager.PERMISSION_GRANTED -> {
            granted
        }
        ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, perm) -> {
            explanation
        }
        else -> {
            ActivityCompat.requestPermissions(mainActivity, arrayOf(perm), reqCode)
            requesting
        }
    }

    /**
     * The usage-stats app op does not exist before LOLLIPOP, so only the ordinary permission check
     * is possible there.
     */
    private fun requestUsageStatsPerm(): String = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        val permStr = android.Manifest.permission.PACKAGE_USAGE_STATS
        requestPermission(permStr)
    } else {
        val appOps = mainActivity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // The no-throw variant returns a mode instead of raising on a denied check.
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), mainActivity.packageName)
        // With the default app-op mode the result falls back to the regular permission check
        val isGranted = if (mode == AppOpsManager.MODE_DEFAULT) {
            (mainActivity.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED)
        } else {
            (mode == AppOpsManager.MODE_ALLOWED)
        }
        // The user must enable usage access in settings, so this branch never reports
        // "requesting".
        if (isGranted) granted else explanation
    }

    /**
     * These are the exact strings the Dart caller receives.
     */
    companion object {
        const val granted = "granted"
        const val requesting = "requesting"
        const val explanation = "explanation"
    }
}
