/*
 * Serializable record of an activity's name, package name, label and dump text.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable
data class Activity(
    val name: String,
    val packageName: String,
    val label: String,
    val dump: String,
)
