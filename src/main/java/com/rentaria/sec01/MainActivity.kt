/*
 * Hosts the Flutter view and wires one method channel to it. Calls from Dart go to a
 * MethodCallRouter, and permission results are pushed back to Dart as JSON on the same channel.
 */
package com.rentaria.sec01

import android.content.pm.PackageManager
import android.os.Bundle
import com.rentaria.sec01.data.RequestPermissionsResult
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import kotlinx.serialization.json.Json

class MainActivity: FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        MethodChannel(flutterView, CHANNEL).setMethodCallHandler(MethodCallRouter(this))
    }

    /**
     * Only the permission request code is passed on to Dart. Other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            MY_PERMISSIONS_REQUEST -> {
                // Names and grant flags keep the same order, so index i of both lists describes
                // one permission.
                val p = RequestPermissionsResult(
                        permissions.toList(),
                        grantResults.map { it == PackageManager.PERMISSION_GRANTED }
                )
                MethodChannel(flutterView, CHANNEL).invokeMethod("RequestPermissionsResult", Json.encodeToString(RequestPermissionsResult.serializer(), p))
            }
            else -> {
            }
        }
    }

    companion object {
        private const val CHANNEL = "sec01.rentaria.com/apps"
        /**
         * The router hands this code to RequestPermission, so the results of its requests land in
         * the branch above.
         */
        const val MY_PERMISSIONS_REQUEST = 101
    }

}
