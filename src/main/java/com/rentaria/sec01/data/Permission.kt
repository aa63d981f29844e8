/*
 * Serializable record describing one permission by name, protection level and group, plus whether
 * it was requested and granted.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class Permission(
    val name: String,
    val protectionLevel: String,
    val label: String,
    val group: String,
    val requested: Boolean,
    val granted: Boolean,
    val description: String
)
