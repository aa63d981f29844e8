/*
 * Serializable record of one package's version, install times, permissions and components.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

/**
 * Receivers reuse the Activity type, so receivers and activities share one serialized shape.
 */
@Serializable
data class Pkg(
    val packageName: String,
    val isSystemApp: Boolean,
    val versionCode: Int,
    val versionName: String,
    val firstInstallTime: Long,
    val lastUpdateTime: Long,
    val permissions: List<Permission>,
    val activities: List<Activity>,
    val receivers: List<Activity>,
    val services: List<Service>,
    val providers: List<Provider>
)
