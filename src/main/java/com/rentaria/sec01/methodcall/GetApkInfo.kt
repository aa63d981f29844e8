/*
 * Answers the getApkInfo channel call with a JSON list of the Item records decoded from the path
 * given as the argument; a failure becomes a channel error.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity

import com.rentaria.sec01.analysis.InfoFromApk
import com.rentaria.sec01.data.Item

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.json.Json

class GetApkInfo(private val mainActivity: Activity) : Handler {
  override fun getMethod() = "getApkInfo"

  override fun handle(call: MethodCall, result: MethodChannel.Result) {
    // Decoding runs on the worker; the result is posted back on the UI thread.
    Worker.run {
      try {
        val xmlPath = call.arguments.toString()

        val items = mutableListOf<Item>()

        // The callback appends each decoded item in order, so the list is filled when decode()
        // returns.
        InfoFromApk(xmlPath) { items.add(it) }.decode()

        val itemList = ItemList(items.toList())
        val itemListJson = Json.encodeToString(serializer = ItemList.serializer(), value = itemList)

        mainActivity.runOnUiThread { result.success(itemListJson) }
      } catch (e: Exception) {
        mainActivity.runOnUiThread {
          result.error("EXCEPTION", e.toString(), null)
        }
      }
    }
  }
}
