/*
 * Describes one app by label, package, SDK levels, directories and flags as a serializable value
 * whose fields never change.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class App(
    val label: String,
    val packageName: String,
    val isSystemApp: Boolean,
    val logo: Int,
    val sourceDir: String,
    val dataDir: String,
    val targetSdkVersion: Int,
    val minSdkVersion: Int,
    val enabled: Boolean
)
