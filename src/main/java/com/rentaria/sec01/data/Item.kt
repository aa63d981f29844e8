/*
 * Holds one item's six string fields, none nullable or defaulted, as a serializable record.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class Item(
    val name: String,
    val label: String,
    val detail: String,
    val icon: String,
    val version: String,
    val url: String
)
