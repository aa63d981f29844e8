/*
 * Answers the "customCall" channel call by passing the name argument, empty if missing, to impl
 * and replying with its string; any exception impl throws becomes an "EXCEPTION" error carrying
 * its text.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CustomCall(private val activity: Activity) : Handler {
    override fun getMethod(): String {
        return "customCall"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val name = call.argument<String>("name") ?: ""
        try {
            result.success(impl(name))
        } catch (e: Exception) {
            result.error("EXCEPTION", e.toString(), null)
        }
    }

    fun impl(name: String): String {
        // Placeholder implementation; exceptions thrown here are reported by handle()
        return ""
    }
}
