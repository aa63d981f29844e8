/*
 * Answers the "analyzeApk" channel call by running an ApkAnalysis over the given file and package
 * and returning what it reports as JSON. Each item the analysis passes to its callback is
 * collected into a list, which is wrapped in ItemList and encoded once the chosen pass finishes;
 * the reply, success or error, is posted to the UI thread.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity

import com.rentaria.sec01.analysis.ApkAnalysis
import com.rentaria.sec01.data.Item

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.InputStream

import kotlinx.serialization.json.Json

class AnalyzeApk(private val mainActivity: Activity, private val assetFunc: (String) -> InputStream?) : Handler {
    override fun getMethod(): String {
        return "analyzeApk"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run {
            try {
                val file = call.argument<String>("file") ?: ""
                val pkg = call.argument<String>("pkg") ?: ""
                val action = call.argument<String>("action") ?: ""

                val items = ArrayList<Item>()
                val apkAnalysis = ApkAnalysis(assetFunc, file, pkg) { item -> items.add(item) }

                // Any other action, including a missing one, runs the full analysis.
                when (action) {
                    "listUnknownJavaPackages" -> apkAnalysis.listUnknowns()
                    "listAllJavaPackages" -> apkAnalysis.listJavaPackages()
                    else -> apkAnalysis.run()
                }

                val encodedResult = Json.encodeToString(ItemList.serializer(), ItemList(items.toList()))

                mainActivity.runOnUiThread {
                    result.success(encodedResult)
                }
            } catch (e: Exception) {
                mainActivity.runOnUiThread {
                    result.error("EXCEPTION", e.toString(), null)
                }
            }
        }
    }
}
