/*
 * Bundles a list of permission strings and a list of booleans into one kotlinx-serializable value.
 */
package com.rentaria.sec01.data

import kotlinx.serialization.Serializable

@Serializable data class RequestPermissionsResult(val permissions: List<String>, val results: List<Boolean>)
