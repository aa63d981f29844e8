package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

/**
 * Wraps the list so it encodes as an object with an apps field.
 */
@Serializable
data class AppList(
    val apps: List<App>
)
