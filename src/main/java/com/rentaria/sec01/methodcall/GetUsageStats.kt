/*
 * Reports per-package usage over a window that ends now, as JSON. UsageStatsManager is asked for
 * yearly buckets from now minus the given period up to now. The buckets are merged per package,
 * and the UsageStatsList is encoded and answered on the UI thread.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Context
import com.rentaria.sec01.data.UsageStats
import com.rentaria.sec01.data.UsageStatsList
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

/**
 * Handler for "getUsageStats". The argument is the period in milliseconds back from now. A
 * package's buckets are combined into one UsageStats: the latest use and the summed foreground
 * time.
 */
class GetUsageStats(private val mainActivity: Activity) : Handler {

    override fun getMethod() = "getUsageStats"

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run {
            try {
                // The argument is parsed from its text form, so an Integer such as 604800000 works
                // the same as a Long. Non-numeric text throws and ends as an EXCEPTION error.
                val duration = call.arguments.toString().toLong()
                val usm = mainActivity.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val time = System.currentTimeMillis()
                // groupBy only builds non-empty groups, so maxOf and sumOf always have at least
                // one bucket. For example, buckets with last use 10 and 30 and foreground 5 and 7
                // merge to (30, 12).
                val stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, time - duration, time)
                    .groupBy { it.packageName }
                    .map { (pkg, buckets) ->
                        UsageStats(pkg, buckets.maxOf { it.lastTimeUsed }, buckets.sumOf { it.totalTimeInForeground })
                    }
                val encJson = Json.encodeToString(UsageStatsList.serializer(), UsageStatsList(stats))
                mainActivity.runOnUiThread { result.success(encJson) }
            } catch (e: Exception) {
                mainActivity.runOnUiThread { result.error("EXCEPTION", e.toString(), null) }
            }
        }
    }
}
