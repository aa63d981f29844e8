/*
 * Serializable wrapper carrying a list of UsageStats entries as one object.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class UsageStatsList(
    val stats: List<UsageStats>
)
