/*
 * Serializable record pairing a package name with its last-use time and total usage time.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class UsageStats(
    val packageName: String,
    val lastTimeUsed: Long,
    val totalTimeMs: Long
)
