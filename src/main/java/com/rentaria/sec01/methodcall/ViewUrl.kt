/*
 * Handles the viewUrl channel call by sending an ACTION_VIEW intent for the argument string,
 * parsed as a URI, through the activity.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ViewUrl(private val mainActivity: Activity) : Handler {
  override fun getMethod() = "viewUrl"

  override fun handle(call: MethodCall, result: MethodChannel.Result) {
    viewUrl(call.arguments.toString())
    // Replies ok even when no app can open the URL, since that case is only logged.
    result.success("ok")
  }

  private fun viewUrl(url: String) {
    try {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
      mainActivity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      e.printStackTrace()
    }
  }
}
