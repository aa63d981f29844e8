/*
 * Carries a provider's name, package name, label and dump text as one kotlinx-serializable value.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable data class Provider(val name: String, val packageName: String, val label: String,
                                  val dump: String)
