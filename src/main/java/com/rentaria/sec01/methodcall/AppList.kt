/*
 * Wraps App records in one serializable object with a single apps field.
 */
package com.rentaria.sec01.methodcall

import com.rentaria.sec01.data.App
import kotlinx.serialization.Serializable

@Serializable
data class AppList(
    val apps: List<App>
)
