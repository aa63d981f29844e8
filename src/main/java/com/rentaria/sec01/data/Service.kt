/*
 * Carries a service's name, package name, label and dump text as one kotlinx-serializable value.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable data class Service(val name: String, val packageName: String, val label: String,
                                 val dump: String)
