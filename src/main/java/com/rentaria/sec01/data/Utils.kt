/*
 * Turns millisecond durations and byte counts into short readable strings; formatDuration builds
 * its parts through pluralToString, and formatBytes scales by 1024 with locale digit grouping.
 */
package com.rentaria.sec01.data

import java.text.NumberFormat

object Utils {

  fun formatNumber(v: Long) = String.format("%d", v)
  fun secondsToString(v: Long) = pluralToString(v, "second", "seconds")
  fun minutesToString(v: Long) = pluralToString(v, "minute", "minutes")
  fun hoursToString(v: Long) = pluralToString(v, "hour", "hours")
  fun daysToString(v: Long) = pluralToString(v, "day", "days")
  /**
   * Non-positive values yield an empty string; only exactly 1 takes the singular.
   */
  fun pluralToString(v: Long, singular: String, plural: String) =
      if (v <= 0) "" else String.format("%d %s", v, if (v > 1) plural else singular)

  /**
   * Two units show until the larger reaches ten, e.g. 125000 ms is 125 s, giving "2 minutes 5
   * seconds".
   */
  @JvmStatic fun formatDuration(millis: Long): String =
      when {
        millis <= 0 -> ""
        millis < 1000 -> String.format("%dms", millis)
        millis / 1000 < 60 -> secondsToString(millis / 1000)
        millis / 1000 < 600 ->
            String.format(
                "%s %s", minutesToString(millis / 1000 / 60), secondsToString(millis / 1000 % 60))
        millis / 1000 / 60 < 600 ->
            String.format(
                "%s %s",
                hoursToString(millis / 1000 / 60 / 60),
                minutesToString(millis / 1000 / 60 % 60))
        // Under 240 hours: 90000000 ms is 25 hours, giving "1 day 1 hour".
        millis / 1000 / 60 / 60 < 10 * 24 ->
            String.format(
                "%s %s",
                daysToString(millis / 1000 / 60 / 60 / 24),
                hoursToString(millis / 1000 / 60 / 60 % 24))
        else -> daysToString(millis / 1000 / 60 / 60 / 24)
      }

  /**
   * Moves up a unit once the count reaches 5000, truncating: 6000000 bytes is 5859 KB, so "5 MB".
   */
  @JvmStatic fun formatBytes(v: Long): String =
      when {
        v < 5000 -> NumberFormat.getInstance().format(v) + " bytes"
        v / 1024 < 5000 -> NumberFormat.getInstance().format(v / 1024) + " KB"
        v / 1024 / 1024 < 5000 -> NumberFormat.getInstance().format(v / 1024 / 1024) + " MB"
        v / 1024 / 1024 / 1024 < 5000 -> NumberFormat.getInstance().format(v / 1024 / 1024 / 1024) + " GB"
        else -> NumberFormat.getInstance().format(v / 1024 / 1024 / 1024 / 1024) + " TB"
      }
}
